package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;

public class CloseAppActivity extends MessageAwareActivity {

    public static void start(Context context) {
    }
}
