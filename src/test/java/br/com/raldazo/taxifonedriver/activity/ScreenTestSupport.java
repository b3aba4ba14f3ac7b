/*
 * Finds a showing androidx AlertDialog whose message holds a given piece of text, for the screen
 * tests in this package. The search runs inside the host's await, with 20000 as its second
 * argument.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.DeviceHost;

import org.robolectric.shadows.ShadowDialog;

/** What the tests of these screens share: finding a dialog. */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** The showing appcompat alert whose message contains text. */
    static AlertDialog dialogWith(DeviceHost host, String text) {
        return host.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // isShowing leaves out dialogs that were shown earlier and since dismissed, which
                // the shown-dialogs list can still hold.
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    TextView message = dialog.findViewById(android.R.id.message);
                    if (message != null && message.getText().toString().contains(text)) {
                        return (AlertDialog) dialog;
                    }
                }
            }
            // Null means that no dialog matches on this pass.
            return null;
        }, 20000);
    }
}
