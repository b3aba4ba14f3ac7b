// Stand-in for the card-terminal SDK's DeviceConnection, not the SDK: the byte link to a terminal (Bluetooth or USB).
package com.welvetix.devices;

import com.welvetix.api.terminal.ApplicationDisplayListener;

import java.io.IOException;

import org.json.JSONObject;

public interface DeviceConnection {
	void openConnection(JSONObject params, ApplicationDisplayListener displayListener) throws Exception;

	void write(byte[] data) throws IOException;

	void write(int data) throws IOException;

	int read() throws IOException;

	int available() throws IOException;

	void closeConnection();
}
