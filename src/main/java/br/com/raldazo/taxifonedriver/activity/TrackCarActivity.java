/*
 * Opens a web page in a WebView that tracks a car, for the prefix passed in through intent().
 * onCreate turns on JavaScript, reads the company from Preferences and the prefix from the Intent
 * extras, and builds the page URL from both. A debuggable build loads a different host than a
 * release build.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.service.Preferences;

public class TrackCarActivity extends MessageAwareActivity {
    private static final String TAG = TrackCarActivity.class.getSimpleName();
    /**
     * The extra key starts with the class's simple name.
     */
    private static final String EXTRA_PREFIX = TrackCarActivity.class.getSimpleName() + ".EXTRA_PREFIX";

    private WebView webView;

    public static Intent intent(Context context, String prefix) {
        Intent intent = new Intent(context, TrackCarActivity.class);
        intent.putExtra(EXTRA_PREFIX, prefix);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.track_car_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on before the page loads, so scripts on that page can run.
        webSettings.setJavaScriptEnabled(true);

        Company company = Preferences.getInstance().getCompany();
        // getExtras is read without a null check, so the activity expects to be started with the
        // Intent built by intent().
        Bundle bundle = getIntent().getExtras();
        String prefix = bundle.getString(EXTRA_PREFIX);

        String url = "https://" + (TaxifoneDriverApplication.getInstance().isDebuggable() ? "hom.fleetportal.example" : "fleetportal.example");
        // The company id and the prefix are appended as plain text; for example, prefix "12" ends
        // the URL with "&prefixo=12".
        url += "/portal/tempoReal/telacheia?mapa=multispectral&tkacToken=YOUR_TKAC_TOKEN&tkacCompanyCode=" + company.getCompanyId() + "&prefixo=" + prefix;

        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
