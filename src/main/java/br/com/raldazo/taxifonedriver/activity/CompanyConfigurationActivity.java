package br.com.raldazo.taxifonedriver.activity;


public class CompanyConfigurationActivity extends MessageAwareActivity {

}
