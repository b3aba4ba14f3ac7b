/*
 * Shows text passed in an Intent extra as an HTML page in a WebView. Callers build the Intent with
 * intent(); onCreate URL-decodes the text as UTF-8, wraps it in a minimal HTML document that
 * declares UTF-8, and loads it.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import br.com.raldazo.taxifonedriver.R;

import java.net.URLDecoder;

public class ReportActivity extends MessageAwareActivity {
    private static final String TAG = ReportActivity.class.getSimpleName();

    private final static String EXTRA_CONTENT = "EXTRA_CONTENT";

    private WebView webView;

    public static Intent intent(String content, Context context) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(EXTRA_CONTENT, content);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);

        String content = getIntent().getStringExtra(EXTRA_CONTENT);

        try {
            // For example, "a%20b" decodes to "a b", and a '+' also becomes a space. If decoding
            // throws, the error is only logged and the text is shown as received.
            content = URLDecoder.decode(content, "UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
        }

        content = "<html><head><meta charset=\"UTF-8\" /></head><body>" + content + "</body></html>";

        // With a null base URL and a null encoding, the page's charset comes from the meta tag
        // added above.
        webView.loadDataWithBaseURL(null, content, "text/html", null, null);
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
