package br.com.raldazo.taxifonedriver.service;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import br.com.raldazo.taxifonedriver.R;

/**
 * Applies the light or dark theme chosen in the preferences to an activity, before its content
 * view is set.
 */
public class AppThemeService {

    public static final String APP_THEME_NAME_LIGHT = "light";
    public static final String APP_THEME_NAME_DARK = "dark";

    private Activity activity;
    private int lightThemeResId;
    private int darkThemeResId;

    public AppThemeService(Activity activity) {
        this(activity, R.style.AppTheme_Light, R.style.AppTheme_Dark);
    }

    public AppThemeService(Activity activity, int lightThemeResId, int darkThemeResId) {
        this.activity = activity;
        this.lightThemeResId = lightThemeResId;
        this.darkThemeResId = darkThemeResId;
    }

    public static boolean isAppThemeLight(Context context) {
        return APP_THEME_NAME_LIGHT.equals(Preferences.getInstance(context).getAppThemeName());
    }

    public AppThemeService setAppTheme() {
        activity.setTheme(isAppThemeLight(activity) ? lightThemeResId : darkThemeResId);
        return this;
    }

    /**
     * Keeps text at the standard scale whatever the system font size, so the app's own font size
     * setting alone decides text size.
     */
    public AppThemeService setFontScale() {
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            activity.getResources().updateConfiguration(configuration, metrics);
        }
        return this;
    }
}
