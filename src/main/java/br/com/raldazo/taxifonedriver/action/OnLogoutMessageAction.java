package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.receiver.LogoutReceiver;
import br.com.raldazo.taxifonedriver.service.Preferences;

/**
 * The server ended the driver's session: it ends here as the driver's own logout ends it, and the
 * open screens are told through LogoutReceiver.
 */
public class OnLogoutMessageAction implements MessageAction {

    @Override
    public void execute(final Message message, final Context context) {
        endSession(context);
        context.sendBroadcast(LogoutReceiver.intent());
    }

    /**
     * Clears the session, the authenticated user and the car number, so the login screen waits for
     * the driver to type it, and stops the services. The last user stays for the login screen.
     */
    public static void endSession(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        preferences.setAuthenticatedUser(null);
        Company company = preferences.getCompany();
        company.setRemoteId(null);
        preferences.setCompany(company);
        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_UNDONE);
        TaxifoneDriverApplication.stopServices();
    }

}
