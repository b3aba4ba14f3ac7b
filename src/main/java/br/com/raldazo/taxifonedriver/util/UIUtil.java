package br.com.raldazo.taxifonedriver.util;

import android.view.Window;
import android.view.WindowManager;

public class UIUtil {

    /**
     * Lets the window show over the lock screen and turn the screen on, as a new job or message
     * must reach the driver with the phone locked.
     */
    public static void addAppStandardWindowFlags(Window window) {
        if (window == null) {
            return;
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
}
