/*
 * Task base that shows a non-cancelable wait dialog while the work runs and dismisses it on
 * completion or cancellation. Subclasses supply doInBackgroundOverride and onCompleteOverride; an
 * exception from the former is caught, sets errorMessage and yields null, which onCompleteOverride
 * then receives.
 */
package br.com.raldazo.taxifonedriver.util.taskexecutor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;

public abstract class ProgressDialogTask<T> extends TaskExecutor.Task<T> {
	private static final String TAG = ProgressDialogTask.class.getSimpleName();
	
	protected String errorMessage;
	
	protected Activity activity;
	private String message;
	protected ProgressDialog progressDialog;
	
	
	public ProgressDialogTask(Activity activity) {
		// Needs a non-null activity, whose resources supply the default message.
		this(activity, activity.getResources().getString(R.string.loading));
	}
	
	public ProgressDialogTask(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}
	
	
	@Override
	public void onPreExecute() {
		try {
			// With a null activity no dialog is shown, and the later dismiss does nothing.
			if(this.activity != null) {
				progressDialog = new ProgressDialog(this.activity, 0);
				progressDialog.setCancelable(false);
				progressDialog.setTitle(R.string.wait);
				progressDialog.setMessage(message);
				
				progressDialog.show();
			}
		}
		catch(Exception e) {
			Log.e(TAG, "erro inesperado", e);
		}
	}
	
	protected String getDefaultErrorMessage() {
		return activity.getResources().getString(R.string.message_send_generic_error);
	}

	@Override
	public T doInBackground() {
		try {
			return doInBackgroundOverride();
		}
		catch(Exception e) {
			errorMessage = getDefaultErrorMessage();
			Log.e(TAG, errorMessage, e);

			return null;
		}
	}
	
	private void dismissProgressDialog() {
		try {
			// Only a showing dialog is dismissed and cleared, so a second call, such as onComplete
			// after onCancelled, does nothing.
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "erro ao fechar ProgressDialog", e);
		}
	}

	@Override
	public void onCancelled() {
		dismissProgressDialog();
	}
	
	@Override
	public void onComplete(T result) {
		dismissProgressDialog();
		
		try {
			onCompleteOverride(result);
		}
		catch(Exception e) {
			Log.e(TAG, errorMessage, e);
		}
	}
	
	@Override
	public void onError(Throwable throwable) {
		// Shows the generic error message rather than the throwable's; with a null activity it
		// shows nothing.
		if(activity != null) {
			Toast.makeText(activity, getDefaultErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public abstract T doInBackgroundOverride();

	public abstract void onCompleteOverride(T result);
}
