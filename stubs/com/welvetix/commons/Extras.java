// Stand-in for the card-terminal SDK's Extras, not the SDK: small helpers for terminal addresses, messages, padding, dates and the payment service's endpoints.
package com.welvetix.commons;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.TerminalMessageType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class Extras {
	/** Endpoints of the stand-in payment service (ZoopSession answers them in-process). */
	private static final Map<String, String> URLS = new HashMap<>();

	static {
		URLS.put("zoopChargeEndpoint", "https://payments.example/v1/marketplaces/MARKETPLACE_ID/card_present_transactions");
		URLS.put("zoopVoidTransactionEndpoint", "https://payments.example/v1/marketplaces/MARKETPLACE_ID/card_present_transactions/TRANSACTION_ID/void");
	}

	private Extras() {
	}

	/** "btspp://00:11:22:33:44:55" gives "00:11:22:33:44:55". */
	public static String getMACAddressFromURI(String uri) {
		return uri.substring(uri.indexOf("://") + 3);
	}

	public static void showFullTerminalMessageInApplication(ApplicationDisplayListener displayListener, String message, TerminalMessageType messageType) {
		if (null != displayListener)
			displayListener.showMessage(message, messageType);
	}

	/** The first attached USB device, or null when none is attached. */
	public static UsbDevice getZoopUSBTerminals(Context context, UsbManager usbManager, JSONObject params) {
		Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
		return devices.hasNext() ? devices.next() : null;
	}

	public static String leftPadZerosInteger(int value, int width) {
		return rPadZero(value, 0, width);
	}

	/** value padded on the left with the digit padDigit to width characters: (3, 0, 2) gives "03". */
	public static String rPadZero(int value, int padDigit, int width) {
		StringBuilder sb = new StringBuilder(Integer.toString(value));
		while (sb.length() < width)
			sb.insert(0, padDigit);
		return sb.toString();
	}

	public static String getFormattedDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** The message's words in lines of at most width characters, each centred with spaces. */
	public static String[] formatTerminalMultilineCenteredStrings(int width, String message) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : message.trim().split("\\s+")) {
			if (line.length() > 0 && line.length() + 1 + word.length() > width) {
				lines.add(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0)
				line.append(' ');
			line.append(word);
		}
		lines.add(line.toString());

		String[] centred = new String[lines.size()];
		for (int i = 0; i < centred.length; i++) {
			String text = lines.get(i);
			int left = Math.max(0, (width - text.length()) / 2);
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < left; j++)
				sb.append(' ');
			centred[i] = sb.append(text).toString();
		}
		return centred;
	}

	/** The stand-in's messages have no separate terminal part, so the message is the terminal text. */
	public static String getTerminalMessageFromTerminalAndApplicationZoopMessage(String message) {
		return message;
	}

	public static String getURL(String key) {
		return URLS.get(key);
	}
}
