package br.com.raldazo.taxifonedriver.activity;


public class CaptureSignatureActivity extends MessageAwareActivity {

}
