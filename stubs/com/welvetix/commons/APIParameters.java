// Stand-in for the card-terminal SDK's APIParameters, not the SDK: the SDK's settings. Numbered texts come back as a neutral placeholder (the id itself), never as a message.
package com.welvetix.commons;

import java.util.HashMap;
import java.util.Map;

public class APIParameters {
	private static final APIParameters instance = new APIParameters();

	/** Terminal connect timeout in seconds, read by BluetoothSPPIOConnection under id 878179. */
	private static final int CONNECT_TIMEOUT_ID = 878179;
	private static final int CONNECT_TIMEOUT_SECONDS = 10;

	private final Map<String, Long> longParameters = new HashMap<>();

	public static APIParameters getInstance() {
		return instance;
	}

	public String getStringParameter(int id) {
		return String.valueOf(id);
	}

	/** The stand-in keeps no keyed texts; the key comes back as its own value. */
	public String getStringParameter(String key) {
		return key;
	}

	public int getIntParameter(int id) {
		return id == CONNECT_TIMEOUT_ID ? CONNECT_TIMEOUT_SECONDS : 0;
	}

	public synchronized int getIntParameter(String key, int defaultValue) {
		Long value = longParameters.get(key);
		return value == null ? defaultValue : value.intValue();
	}

	public synchronized void putLongParameter(String key, long value) {
		longParameters.put(key, value);
	}
}
