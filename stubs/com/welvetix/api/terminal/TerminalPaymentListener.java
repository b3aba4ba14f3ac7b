// Stand-in for the card-terminal SDK's TerminalPaymentListener, not the SDK: how a charge reports its course and its end.
package com.welvetix.api.terminal;

import org.json.JSONObject;

public interface TerminalPaymentListener {
	void paymentSuccessful(JSONObject transaction);

	void paymentFailed(JSONObject failure);

	void paymentAborted();

	void currentChargeCanBeAbortedByUser(boolean canBeAborted);

	void cardholderSignatureRequested();

	void signatureResult(int result);
}
