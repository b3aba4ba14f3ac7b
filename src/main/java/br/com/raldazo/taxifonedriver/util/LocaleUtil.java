/*
 * Locale lookups: the locale the app's resources use now, and a fixed Brazilian Portuguese locale.
 */
package br.com.raldazo.taxifonedriver.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LocaleUtil {

    /**
     * The locale the context's resources are using.
     */
    public static Locale getCurrent(Context context) {
        // From Android N the configuration holds a list of locales, and its first entry is the
        // primary one. Older versions keep a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }

        return context.getResources().getConfiguration().locale;
    }

    public static Locale brazil() {
        return new Locale("pt", "BR");
    }
}
