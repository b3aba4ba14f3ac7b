// Stand-in for the card-terminal SDK's ZoopCardUtils, not the SDK: the pause between card-reader polls and the reading of the reader's card output.
package com.welvetix.commons;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZoopCardUtils {
	private static final long POLL_INTERVAL_MS = 200;

	private ZoopCardUtils() {
	}

	public static void sleepPoolingTerminal(int attempt) throws InterruptedException {
		Thread.sleep(POLL_INTERVAL_MS);
	}

	/** The reader's output is "responseCode;track2;pan" (see ZoopTerminal.pollCardReading). */
	public static void getCardInformationFromGetCardOutput(StringBuffer cardOutput, JSONObject cardInformation) throws JSONException {
		String[] fields = cardOutput.toString().split(";");
		cardInformation.put("raw_track_2", fields[1]);
		cardInformation.put("encrypted_pan", fields[2]);
	}
}
