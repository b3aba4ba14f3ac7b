package br.com.raldazo.taxifonedriver.activity;


public class AddressSearchActivity extends MessageAwareActivity {

    public static final String EXTRA_OUT_ADDRESS = "EXTRA_OUT_ADDRESS";
}
