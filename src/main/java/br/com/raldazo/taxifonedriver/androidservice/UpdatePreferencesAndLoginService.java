/*
 * For each start intent, refreshes the company's remote properties, queues a mobile registration
 * and posts a login message job for the last authenticated user. It runs on the IntentService
 * worker thread. intent() builds the start intent. Its two flags decide whether progress
 * broadcasts go out and are passed on to the login as loginIntentional. onHandleIntent stores
 * company and both flags in fields, and the helper methods read them later, including the
 * registration task, which may run after onHandleIntent has returned.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.receiver.ProgressReceiver;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

public class UpdatePreferencesAndLoginService extends IntentService {
    private static final String TAG = UpdatePreferencesAndLoginService.class.getSimpleName();

    public static final String TASK_NAME = "TASK_UPDATE_PREFERENCES_AND_AUTHENTICATE";
    public static final String EXTRA_NOTIFY_PROGRESS = "EXTRA_NOTIFY_PROGRESS";
    public static final String EXTRA_LOGIN_INTENTIONAL = "EXTRA_LOGIN_INTENTIONAL";

    private Company company;
    private boolean loginIntentional;
    private boolean notifyProgress;

    public UpdatePreferencesAndLoginService() {
        super(UpdatePreferencesAndLoginService.class.getSimpleName());
    }

    /**
     * Both flags are read back with a default of false, so an intent built elsewhere without them
     * behaves as if both were false.
     */
    public static Intent intent(boolean notifyProgress, boolean loginIntentional, Context context) {
        Intent ret = new Intent(context, UpdatePreferencesAndLoginService.class);
        ret.putExtra(EXTRA_NOTIFY_PROGRESS, notifyProgress);
        ret.putExtra(EXTRA_LOGIN_INTENTIONAL, loginIntentional);
        return ret;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no flags, so nothing is done.
        if (intent == null)
            return;

        // pega parametros
        notifyProgress = intent.getBooleanExtra(EXTRA_NOTIFY_PROGRESS, false);
        loginIntentional = intent.getBooleanExtra(EXTRA_LOGIN_INTENTIONAL, false);

        // recupera preferencias necessarias pelo authenticationService
        Preferences preferences = Preferences.getInstance(this);
        // Read before fetchPropertiesAndUpdateCompany runs, and registerMobile later uses the
        // value as read here.
        company = preferences.getCompany();

        // atualiza propriedades remotas da companhia
        AuthenticationService authenticationService = new AuthenticationService(this);
        // Runs synchronously on the worker thread, using the stored connect and read/write
        // timeouts.
        authenticationService.fetchPropertiesAndUpdateCompany(
                preferences.getHttpConnectTimeout(), preferences.getHttpWriteAndReadTimeout());

        // registra celular
        registerMobile();

        // faz login
        login();
    }

    private void registerMobile() {
        // Registration is queued on TaskExecutor, bounded by the total HTTP timeout, while login
        // is posted right after queuing, so the two are not ordered against each other.
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {
            @Override
            public RemoteServiceResponse doInBackground() {
                // Sent from the executor thread, gated by the notifyProgress field as it stands
                // when the task runs.
                notifyProgress("PROGRESS_WILL_REGISTER_MOBILE");
                AuthenticationService authenticationService = new AuthenticationService(UpdatePreferencesAndLoginService.this);
                authenticationService.registerMobile(company);
                // The registration response is not kept; the task always yields null.
                return null;
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    private void login() {
        notifyProgress("PROGRESS_WILL_LOGIN");
        // With no stored user, only the progress broadcast goes out and no login job is posted.
        User user = Preferences.getInstance(this).getLastAuthenticatedUser();
        if (user != null) {
            LoginMessageJob loginMessageJob = new LoginMessageJob(new LoginMessageJob.Params(
                    user.getUserName(), user.getPassword(), true, loginIntentional));
            new MessageJobService().postMessageJob(loginMessageJob, this);
        }
    }

    private void notifyProgress(String progressStatus) {
        // Each broadcast carries TASK_NAME and the status string, with null as the third argument.
        if (notifyProgress)
            sendBroadcast(ProgressReceiver.intent(TASK_NAME, progressStatus, null));
    }
}
