package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.receiver.LogoutReceiver;
import br.com.raldazo.taxifonedriver.service.Preferences;

/**
 * The server ended the driver's session: the session and the authenticated user are cleared, and
 * the open screens are told through LogoutReceiver. The last user stays for the login screen.
 */
public class OnLogoutMessageAction implements MessageAction {

    @Override
    public void execute(final Message message, final Context context) {
        Preferences.getInstance(context).setAuthenticatedUser(null);
        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_UNDONE);
        context.sendBroadcast(LogoutReceiver.intent());
    }

}
