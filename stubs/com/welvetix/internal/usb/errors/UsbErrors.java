// Stand-in for the card-terminal SDK's UsbErrors, not the SDK: the USB error code the connection raises.
package com.welvetix.internal.usb.errors;

public final class UsbErrors {
	public static final int PERMISSION_DENIED = 1;

	private UsbErrors() {
	}
}
