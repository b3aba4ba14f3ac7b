package br.com.raldazo.taxifonedriver.activity;


public class CreditCardAddScanActivity extends MessageAwareActivity {

}
