/*
 * Runs device registration in the background for the company held by the owning SplashActivity, on
 * top of the progress-dialog task base. It first broadcasts the progress event that
 * SplashActivity.onProgress turns into its registering message. It then calls the authentication
 * service, ignores the response, and does nothing on completion.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.Activity;

import br.com.raldazo.taxifonedriver.receiver.ProgressReceiver;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;

class RegisterMobileTask extends ProgressDialogTask {

    final SplashActivity splashActivity;

    RegisterMobileTask(SplashActivity splashActivity, Activity activity, String message) {
        super(activity, message);
        this.splashActivity = splashActivity;
    }

    @Override public void onError(Throwable throwable) {
        super.onError(throwable);
    }

    @Override public Object doInBackgroundOverride() {

        splashActivity.sendBroadcast(ProgressReceiver.intent("TASK_UPDATE_PREFERENCES_AND_AUTHENTICATE", "PROGRESS_WILL_REGISTER_MOBILE", null));

        AuthenticationService authenticationService = new AuthenticationService(splashActivity);
        // Reads the splash activity's package-private company field, so that field must already be
        // set when the task runs.
        authenticationService.registerMobile(splashActivity.company);
        return null;
    }

    @Override public void onCompleteOverride(Object o) {

    }
}
