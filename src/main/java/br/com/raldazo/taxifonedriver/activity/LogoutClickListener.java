/*
 * Dialog listener that passes any click, whatever the button index, to logout on the HomeActivity
 * it holds.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.DialogInterface;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final HomeActivity homeActivity;

    LogoutClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        homeActivity.logout();
    }
}
