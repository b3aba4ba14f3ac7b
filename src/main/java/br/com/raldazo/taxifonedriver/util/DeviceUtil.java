/*
 * Static checks and actions on device state. Each one takes a Context or Activity and asks a
 * system service or the settings provider afresh, with no state kept between calls. Most missing
 * services or absent settings give false or a default instead of throwing. Both network checks
 * share one lookup of the active network, and the package-list helpers build on the single-package
 * check.
 */
package br.com.raldazo.taxifonedriver.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtil {

    private static final long DEFAULT_VIBRATE_MILLIS = 500;

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // hideSoftInputFromWindow takes a window token, so when nothing has focus a new View
            // is created to take the token from.
            view = new View(activity);
        }

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Flag 0 asks for the keyboard to be hidden however it was opened.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called while the screen is being built, so it asks the window to show the keyboard when it
     * gets focus.
     */
    public static void showKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void vibrate(Context context) {
        // DEFAULT_VIBRATE_MILLIS gives a half-second buzz.
        vibrate(context, DEFAULT_VIBRATE_MILLIS);
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }

    /**
     * Current volume of the stream as a percentage of its maximum, 0 to 100.
     */
    public static int getCurrentVolumePercent(int streamType, Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(streamType);
        if (max <= 0) {
            return 0;
        }

        // Multiplies before dividing so integer division keeps the percentage. Volume 7 of max 15
        // gives 700 / 15 = 46, truncated; dividing first would give 7 / 15 = 0.
        return audioManager.getStreamVolume(streamType) * 100 / max;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Connected means the network is usable now; the variant below also accepts one still
        // being set up. No ConnectivityManager or no active network both give false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkConnectedOrConnecting(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    /**
     * The system's "mobile data" switch; on when the setting is absent.
     */
    public static boolean isMobileNetworkDataEnabled(Context context) {
        // Reads the global setting by its raw key "mobile_data"; any stored value other than 1
        // counts as off.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws when the package is not installed. That exception, and any
            // other, reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * packageNames is a comma-separated list.
     */
    public static boolean isAppsInstalled(Context context, String packageNames) {
        return getFirstAppInstalled(context, packageNames) != null;
    }

    /**
     * The first installed package of the comma-separated list, or null.
     */
    public static String getFirstAppInstalled(Context context, String packageNames) {
        if (packageNames == null) {
            return null;
        }

        // Entries are trimmed and blanks skipped, so "com.a, ,com.b" checks com.a and then com.b.
        // List order decides which installed package comes back.
        for (String packageName : packageNames.split(",")) {
            String trimmed = packageName.trim();
            if (!trimmed.isEmpty() && isAppInstalled(context, trimmed)) {
                return trimmed;
            }
        }

        return null;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isMockLocationEnabled(Context context) {
        String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // An absent setting counts as off, and any stored value other than "0" counts as on.
        return value != null && !value.equals("0");
    }

    public static boolean isAutoTimeEnabled(Context context) {
        // Automatic network time counts as off when the setting is absent.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    public static boolean isAirplaneModeOn(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Any non-zero value counts as airplane mode on.
        return Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isGoogleMapsInstalled(Context context) {
        return isAppInstalled(context, "com.google.android.apps.maps");
    }

    public static boolean isWazeInstalled(Context context) {
        return isAppInstalled(context, "com.waze");
    }
}
