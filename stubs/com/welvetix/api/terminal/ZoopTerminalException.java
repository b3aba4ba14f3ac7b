// Stand-in for the card-terminal SDK's ZoopTerminalException, not the SDK: a terminal failure with its log id, message id and terminal response code. Its texts are the neutral placeholders of APIParameters.
package com.welvetix.api.terminal;

import com.welvetix.commons.APIParameters;
import com.welvetix.commons.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoopTerminalException extends Exception {
	private final int logId;
	private final int messageId;
	private final int responseCode;
	private String explanationOnApp;

	public ZoopTerminalException(int logId, int messageId) {
		this(logId, messageId, 0);
	}

	public ZoopTerminalException(int logId, int messageId, int responseCode) {
		this(logId, messageId, responseCode, null);
	}

	public ZoopTerminalException(int logId, int messageId, int responseCode, String explanationOnApp) {
		super(logId + "/" + messageId + "/" + responseCode);
		this.logId = logId;
		this.messageId = messageId;
		this.responseCode = responseCode;
		this.explanationOnApp = explanationOnApp;
	}

	public void addExceptionExplanationOnApp(String explanation) {
		explanationOnApp = explanation;
	}

	public String getExceptionExplanationMessageToShowOnTerminal() {
		return APIParameters.getInstance().getStringParameter(messageId);
	}

	/** {"error_code": message id, "log_id", "response_code", "message": the app explanation or else the terminal one}. */
	public JSONObject getPaymentFailedJSONObject() {
		JSONObject failure = new JSONObject();
		try {
			failure.put("error_code", messageId);
			failure.put("log_id", logId);
			failure.put("response_code", responseCode);
			failure.put("message", explanationOnApp != null ? explanationOnApp : getExceptionExplanationMessageToShowOnTerminal());
		} catch (JSONException e) {
			ZLog.exception(logId, e);
		}
		return failure;
	}
}
