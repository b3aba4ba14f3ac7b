package br.com.raldazo.taxifonedriver.activity;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests of these screens share: the login with the driver's configuration, and finding a dialog. */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** Logs in and asks for the configuration as the login screen does after a login. */
    static void loginWithConfig(DeviceHost host) {
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        UpstreamMessageService.send(new MessageBuilder(RuntimeEnvironment.getApplication()).createConfigRequestMessage(), RuntimeEnvironment.getApplication());
        host.await(() -> Preferences.getInstance().getProfileItems().isEmpty() ? null : true, 20000);
    }

    /** The showing appcompat alert whose message contains text. */
    static AlertDialog dialogWith(DeviceHost host, String text) {
        return host.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    TextView message = dialog.findViewById(android.R.id.message);
                    if (message != null && message.getText().toString().contains(text)) {
                        return (AlertDialog) dialog;
                    }
                }
            }
            return null;
        }, 20000);
    }
}
