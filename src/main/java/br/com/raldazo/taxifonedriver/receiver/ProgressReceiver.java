/*
 * Carries a background task's progress over an app-wide broadcast. Senders build the intent with
 * intent(); a subclass registered for the NAME action gets the three strings back through its
 * abstract onReceive.
 */
package br.com.raldazo.taxifonedriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives progress of a background task: the task name, a progress code and an optional value.
 */
public abstract class ProgressReceiver extends BroadcastReceiver {

    /**
     * The class name doubles as the broadcast action that a receiver's filter has to match.
     */
    public static final String NAME = ProgressReceiver.class.getName();

    private static final String EXTRA_PROGRESS_NAME = "EXTRA_PROGRESS_NAME";
    private static final String EXTRA_PROGRESS_TEXT = "EXTRA_PROGRESS_TEXT";
    private static final String EXTRA_PROGRESS_VALUE = "EXTRA_PROGRESS_VALUE";

    /**
     * Any argument may be null, as AuthenticationService does with the value; getStringExtra then
     * reads it back as null.
     */
    public static Intent intent(String progressName, String progressText, String progressValue) {
        Intent intent = new Intent(NAME);
        intent.putExtra(EXTRA_PROGRESS_NAME, progressName);
        intent.putExtra(EXTRA_PROGRESS_TEXT, progressText);
        intent.putExtra(EXTRA_PROGRESS_VALUE, progressValue);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the extras with the same keys intent() wrote them under, so the two methods must
        // keep those keys in step.
        onReceive(intent.getStringExtra(EXTRA_PROGRESS_NAME),
                intent.getStringExtra(EXTRA_PROGRESS_TEXT),
                intent.getStringExtra(EXTRA_PROGRESS_VALUE));
    }

    public abstract void onReceive(String progressName, String progressText, String progressValue);
}
