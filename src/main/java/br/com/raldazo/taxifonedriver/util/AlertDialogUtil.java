/*
 * Shows modal messages through TaxifoneAlertDialogBuilder; the OK button is given no listener, so
 * pressing it runs no app code.
 */
package br.com.raldazo.taxifonedriver.util;

import android.content.Context;

import br.com.raldazo.taxifonedriver.R;

public class AlertDialogUtil {

    /**
     * A simple warning with a single OK button.
     */
    public static void showAlert(Context context, String message) {
        new TaxifoneAlertDialogBuilder(context)
                .setTitle(R.string.attention)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
