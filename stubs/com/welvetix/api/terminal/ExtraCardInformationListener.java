// Stand-in for the card-terminal SDK's ExtraCardInformationListener, not the SDK: the terminal's requests for card data the app types in.
package com.welvetix.api.terminal;

public interface ExtraCardInformationListener {
	void cardLast4DigitsRequested();

	void cardExpirationDateRequested();

	void cardCVCRequested();
}
