// Stand-in for the card-terminal SDK's VoidTransactionListener, not the SDK: how a void reports its course and its end.
package com.welvetix.api.terminal;

import org.json.JSONObject;

public interface VoidTransactionListener {
	void currentVoidTransactionCanBeAbortedByUser(boolean canBeAborted);

	void voidTransactionSuccessful(JSONObject transaction);

	void voidTransactionFailed(JSONObject failure);
}
