package br.com.raldazo.taxifonedriver.activity;


public class ExtraCardInfoActivity extends MessageAwareActivity {

}
