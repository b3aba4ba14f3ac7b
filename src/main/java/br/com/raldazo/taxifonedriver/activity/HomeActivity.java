package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;

public class HomeActivity extends MessageAwareActivity {

    public static final String EVENT_SHOW_TAB_CAR_QUEUE = "showTabCarQueue";

    private static HomeActivity instance;

    public static HomeActivity getInstance() {
        return instance;
    }

    public static boolean isOfferingNewJob() {
        return false;
    }

    public static Intent showIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    public static Intent showSettingsIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    public static Intent showMessageIntent(String message, int soundResId, Context context) {
        return new Intent(context, HomeActivity.class);
    }

    public static Intent showJobIntent(String qru, Context context) {
        return new Intent(context, HomeActivity.class);
    }

    public static Intent showJobWithMessageIntent(String qru, String message, int soundResId, Context context) {
        return new Intent(context, HomeActivity.class);
    }

    public static Intent newTextMessageIntent(Context context, Long textMessageEntityId) {
        return new Intent(context, HomeActivity.class);
    }

    public void showChangeStatusDialog() {
    }

    void logout() {
    }
}
