// Stand-in for the card-terminal SDK's IOConnectionManager, not the SDK: opens the link to the selected terminal, Bluetooth (BluetoothSPPIOConnection) or USB (UsbSerialConnection).
package com.welvetix.commons;

import android.content.Context;

import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.DeviceSelectionListener;
import com.welvetix.api.terminal.TerminalListManager;
import com.welvetix.devices.BluetoothSPPIOConnection;
import com.welvetix.devices.DeviceConnection;
import com.welvetix.devices.UsbSerialConnection;

import org.json.JSONObject;

public class IOConnectionManager {
	private static final IOConnectionManager instance = new IOConnectionManager();

	private DeviceConnection currentConnection;

	public static IOConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Closes the link opened by the previous call, then makes one to the terminal that
	 * TerminalListManager has selected ("btspp://" addresses over Bluetooth, anything else over
	 * USB) and opens it when open is true.
	 */
	public synchronized DeviceConnection getZoopTerminalIOConnection(Context context, boolean open, DeviceSelectionListener deviceSelectionListener,
			ApplicationDisplayListener displayListener) throws Exception {
		if (currentConnection != null) {
			try {
				currentConnection.closeConnection();
			} catch (Exception e) {
				ZLog.exception(677900, e);
			}
			currentConnection = null;
		}

		JSONObject terminal = TerminalListManager.getCurrentSelectedZoopTerminal();
		DeviceConnection connection;
		if (terminal.getString("uri").startsWith("btspp://"))
			connection = new BluetoothSPPIOConnection();
		else
			connection = new UsbSerialConnection(context);

		if (open)
			connection.openConnection(terminal, displayListener);
		currentConnection = connection;
		return connection;
	}
}
