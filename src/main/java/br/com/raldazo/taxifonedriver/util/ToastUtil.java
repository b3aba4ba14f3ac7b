/*
 * Shows a toast built from a custom layout, posting the work to the main looper so that callers on
 * any thread can use it.
 */
package br.com.raldazo.taxifonedriver.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;

public class ToastUtil {

	public static void showShortWithMainThread(final String message, final Context context) {
		showWithMainThread(message, Toast.LENGTH_SHORT, context);
	}
	
	public static void showLongWithMainThread(final String message, final Context context) {
		showWithMainThread(message, Toast.LENGTH_LONG, context);
	}
	
	/**
	 * The toast appears only when the main thread runs the posted work, so this method returns
	 * before it is shown.
	 */
	public static void showWithMainThread(final String message, final int duration, final Context context) {
		final Handler mHandler = new Handler(Looper.getMainLooper());
		
		mHandler.post(() -> showCustomToast(context, message, duration));
	}
	
	/**
	 * Inflates R.layout.toast_custom and puts the message into its messageTextView before showing
	 * it; when called directly it needs a thread with a looper, such as the main thread.
	 */
	public static void showCustomToast(Context context, String message, int duration) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.toast_custom, null);
		TextView text = layout.findViewById(R.id.messageTextView);
		text.setText(message);
		
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();
	}
}
