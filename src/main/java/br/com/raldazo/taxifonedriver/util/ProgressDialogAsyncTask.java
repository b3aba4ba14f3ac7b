/*
 * A base for one-shot background work. onPreExecute opens the dialog on the main thread, the
 * no-argument doInBackground runs on AsyncTask's worker, and onPostExecute closes the dialog
 * before calling onSuccess. Subclasses implement the work method and usually override onSuccess.
 */
package br.com.raldazo.taxifonedriver.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import br.com.raldazo.taxifonedriver.R;

/**
 * AsyncTask that shows a non-cancellable progress dialog while doInBackground() runs and then
 * hands the result to onSuccess on the main thread.
 */
public abstract class ProgressDialogAsyncTask<T> extends AsyncTask<Void, Void, T> {
    private static final String TAG = ProgressDialogAsyncTask.class.getSimpleName();

    /**
     * Protected so subclasses can reach the activity in onSuccess and the other callbacks.
     */
    protected Activity activity;
    private String message;
    private ProgressDialog progressDialog;

    public ProgressDialogAsyncTask(Activity activity) {
        this(activity, activity.getString(R.string.loading));
    }

    public ProgressDialogAsyncTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        // Showing can fail, for example when the activity is finishing. The failure is only logged
        // and the background work still runs.
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.wait);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "erro ao exibir ProgressDialog", e);
        }
    }

    @Override
    protected final T doInBackground(Void... voids) {
        return doInBackground();
    }

    protected abstract T doInBackground();

    @Override
    protected void onPostExecute(T result) {
        try {
            // The isShowing check covers a dialog that failed to show. Any error while closing is
            // only logged, so onSuccess still runs.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "erro ao fechar ProgressDialog", e);
        }

        // Called even for a null result. A cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so onSuccess is not called then.
        onSuccess(result);
    }

    protected void onSuccess(T result) {
    }
}
