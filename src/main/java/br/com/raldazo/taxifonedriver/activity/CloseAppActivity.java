package br.com.raldazo.taxifonedriver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;

/**
 * Closes the app: started in a cleared task, so every other screen is gone, it stops the
 * background services and finishes itself.
 */
public class CloseAppActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CloseAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxifoneDriverApplication.stopServices();
        finish();
    }
}
