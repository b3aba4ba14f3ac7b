package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationService;
import br.com.raldazo.taxifonedriver.androidservice.SecurityChecksService;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;

import java.io.Serializable;

/**
 * Logs the driver in. A successful reply starts the authenticated session and its background
 * services, and stores the user, also as the last user when asked to save it.
 */
public class LoginMessageJob extends MessageJob<LoginResponseMessage> {

    private Params params;

    public LoginMessageJob(Params params) {
        this.params = params;
    }

    @Override
    public void start() {
        message = MessageBuilder.create().createLoginMessage(params.username, params.password, params.intentional);
    }

    @Override
    public void finish() {
        if (getStatus() == MessageJobStatus.SUCCESS) {
            User user = new User();
            user.setUserName(params.username);
            user.setPassword(params.password);

            Preferences preferences = Preferences.getInstance();
            preferences.setAuthenticatedUser(user);
            if (params.saveUser) {
                preferences.setLastAuthenticatedUser(user);
            }

            TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_SUCCESS);
            // The session's background services: fixes for the location messages and the
            // taximeter, the device checks, and the location service's own updates, which it
            // begins only once the session is authenticated.
            GlobalLocationService.start(TaxifoneDriverApplication.getContext());
            SecurityChecksService.start(TaxifoneDriverApplication.getContext());
            TaxifoneLocationService.start(false, TaxifoneDriverApplication.getContext());
        }
    }

    public static class Params implements Serializable {

        private String username;
        private String password;
        private boolean saveUser;
        private boolean intentional;

        public Params(String username, String password, boolean saveUser, boolean intentional) {
            this.username = username;
            this.password = password;
            this.saveUser = saveUser;
            this.intentional = intentional;
        }
    }
}
