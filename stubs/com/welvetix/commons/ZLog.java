// Stand-in for the card-terminal SDK's ZLog, not the SDK: numbered trace, warning and error lines written to the Android log.
package com.welvetix.commons;

import android.util.Log;

public final class ZLog {
	private static final String TAG = ZLog.class.getSimpleName();

	private ZLog() {
	}

	public static void t(int id) {
		Log.d(TAG, String.valueOf(id));
	}

	public static void t(int id, long value) {
		Log.d(TAG, id + " " + value);
	}

	public static void t(int id, String value) {
		Log.d(TAG, id + " " + value);
	}

	public static void t(int id, String value, long number) {
		Log.d(TAG, id + " " + value + " " + number);
	}

	public static void t(int id, String value, long number, String other) {
		Log.d(TAG, id + " " + value + " " + number + " " + other);
	}

	public static void t(String text) {
		Log.d(TAG, text);
	}

	public static void error(int id) {
		Log.e(TAG, String.valueOf(id));
	}

	public static void warning(int id, int value) {
		Log.w(TAG, id + " " + value);
	}

	public static void exception(int id, Exception e) {
		Log.e(TAG, String.valueOf(id), e);
	}
}
