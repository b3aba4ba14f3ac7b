// Stand-in for the card-terminal SDK's ZoopSessionHTTPJSONResponseException, not the SDK: a refusal from the payment service, with its status code and JSON reply.
package com.welvetix.commons;

import org.json.JSONObject;

public class ZoopSessionHTTPJSONResponseException extends Exception {
	private final JSONObject jsonResponse;

	public ZoopSessionHTTPJSONResponseException(int statusCode, JSONObject jsonResponse) {
		super("HTTP " + statusCode);
		this.jsonResponse = jsonResponse;
	}

	public JSONObject getJSONResponse() {
		return jsonResponse;
	}
}
