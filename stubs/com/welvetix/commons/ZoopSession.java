// Stand-in for the card-terminal SDK's ZoopSession, not the SDK: the payment service, answered in the app's own process. It refuses every charge and void as unpaid unless a test switches it to approve.
package com.welvetix.commons;

import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoopSession {
	private static final String TAG = ZoopSession.class.getSimpleName();

	private static final ZoopSession instance = new ZoopSession();

	private static volatile boolean approveForTests = false;

	public static ZoopSession getInstance() {
		return instance;
	}

	/** Test-only switch: true makes the service approve. The app never calls it. */
	public static void setApproveForTests(boolean approve) {
		approveForTests = approve;
	}

	/**
	 * Answers the request at url: unpaid, a 402 refusal with a JSON "error"; switched to approve,
	 * the transaction JSON with a fresh "id".
	 */
	public JSONObject postSynchronousRESTRequest(String url, String publishableKey, JSONObject body)
			throws ZoopSessionHTTPJSONResponseException, JSONException {
		if (!approveForTests) {
			Log.d(TAG, "recusado: " + url);
			JSONObject error = new JSONObject();
			error.put("status_code", 402);
			error.put("type", "card_declined");
			error.put("message", "Transação não autorizada");
			throw new ZoopSessionHTTPJSONResponseException(402, new JSONObject().put("error", error));
		}

		Log.d(TAG, "aprovado: " + url);
		JSONObject transaction = new JSONObject();
		transaction.put("id", UUID.randomUUID().toString().replace("-", ""));
		transaction.put("status", "succeeded");
		return transaction;
	}
}
