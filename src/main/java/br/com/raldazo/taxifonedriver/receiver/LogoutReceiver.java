package br.com.raldazo.taxifonedriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;

/**
 * Receives the end of the driver's session, broadcast when the server logs the driver out.
 * Registrants leave for the login screen in onReceive.
 */
public abstract class LogoutReceiver extends BroadcastReceiver {

    public static final String NAME = LogoutReceiver.class.getName();

    public static Intent intent() {
        return new Intent(NAME);
    }
}
