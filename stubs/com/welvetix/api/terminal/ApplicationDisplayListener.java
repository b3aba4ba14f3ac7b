// Stand-in for the card-terminal SDK's ApplicationDisplayListener, not the SDK: the app's side of the terminal's messages.
package com.welvetix.api.terminal;

public interface ApplicationDisplayListener {
	void showMessage(String message, TerminalMessageType messageType);

	void showMessage(String message, TerminalMessageType messageType, String comment);
}
