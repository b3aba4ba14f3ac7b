/*
 * Two static helpers on the Android framework: one reads the installed app's version code, and one
 * hands a Runnable to the main thread's looper.
 */
package br.com.raldazo.taxifonedriver.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppUtil {
    private static final String TAG = AppUtil.class.getSimpleName();

    /**
     * The installed versionCode, or -1 when it cannot be read.
     */
    public static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "erro ao obter versão do app", e);
            return -1;
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // Each call makes a new Handler on the main looper. post returns at once, so the runnable
        // runs later, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
