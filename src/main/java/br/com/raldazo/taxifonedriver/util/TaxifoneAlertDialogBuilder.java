package br.com.raldazo.taxifonedriver.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog builder whose dialogs carry the app's standard window flags, so they also show
 * over the lock screen like the app's screens.
 */
public class TaxifoneAlertDialogBuilder extends AlertDialog.Builder {

    public TaxifoneAlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        UIUtil.addAppStandardWindowFlags(dialog.getWindow());
        return dialog;
    }
}
