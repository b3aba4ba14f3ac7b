// Stand-in for the card-terminal SDK's CardReaderDriver, not the SDK: the card reader on an open terminal link. The stand-in sends nothing over the link; the terminal's display text goes to the log.
package com.welvetix.cardreader.driver;

import android.util.Log;

import com.welvetix.devices.DeviceConnection;

public class CardReaderDriver {
	private static final String TAG = CardReaderDriver.class.getSimpleName();

	private final DeviceConnection connection;

	public CardReaderDriver(DeviceConnection connection) {
		this.connection = connection;
	}

	public void displayMessage(String message) {
		Log.d(TAG, "visor do terminal (" + connection.getClass().getSimpleName() + "): " + message);
	}
}
