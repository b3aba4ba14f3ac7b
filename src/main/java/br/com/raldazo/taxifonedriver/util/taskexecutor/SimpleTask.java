/*
 * Task base with no UI of its own while the work runs: exceptions from doInBackgroundOverride are
 * caught and logged with the default error message, which is kept in errorMessage, and null is
 * returned for onCompleteOverride to receive.
 */
package br.com.raldazo.taxifonedriver.util.taskexecutor;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;

public abstract class SimpleTask<T> extends TaskExecutor.Task<T> {
	private static final String TAG = SimpleTask.class.getSimpleName();
	
	protected String errorMessage;
	
	protected Activity activity;
	
	
	public SimpleTask(Activity activity) {
		this.activity = activity;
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
	
	@Override
	public void onComplete(T result) {
		try {
			onCompleteOverride(result);
		}
		catch(Exception e) {
			// An exception from onCompleteOverride is logged and swallowed, so it never reaches
			// the executor.
			Log.e(TAG, errorMessage, e);
		}
	}
	
	@Override
	public void onError(Throwable throwable) {
		if(activity != null) {
			Toast.makeText(activity, getDefaultErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public abstract T doInBackgroundOverride();

	public abstract void onCompleteOverride(T result);
}
