// Stand-in for the card-terminal SDK's TerminalListManager, not the SDK: names the terminal in use, the first paired Bluetooth device or else a USB terminal.
package com.welvetix.api.terminal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.welvetix.commons.ZLog;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalListManager {

	/** {"name", "uri"}: "btspp://<MAC>" for a paired Bluetooth device, "usb://" otherwise. */
	public static JSONObject getCurrentSelectedZoopTerminal() throws JSONException {
		JSONObject terminal = new JSONObject();
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && adapter.isEnabled()) {
				Set<BluetoothDevice> paired = adapter.getBondedDevices();
				if (paired != null && !paired.isEmpty()) {
					BluetoothDevice device = paired.iterator().next();
					terminal.put("name", device.getName());
					terminal.put("uri", "btspp://" + device.getAddress());
					return terminal;
				}
			}
		} catch (SecurityException e) {
			// Without the Bluetooth permission the USB terminal is used.
			ZLog.exception(677901, e);
		}
		terminal.put("name", "USB");
		terminal.put("uri", "usb://");
		return terminal;
	}
}
