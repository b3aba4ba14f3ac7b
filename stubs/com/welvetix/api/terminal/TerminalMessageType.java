// Stand-in for the card-terminal SDK's TerminalMessageType, not the SDK: the kinds of message a terminal shows.
package com.welvetix.api.terminal;

public enum TerminalMessageType {
	WAIT,
	ACTION_INSERT_CARD,
	ACTION_INSERT_CHIP_CARD,
	ACTION_REMOVE_CARD,
	WAIT_TIMEOUT_PRETIMEOUT_WARNING,
	WAIT_BLUETOOTH_CONNECTED,
	WAIT_BLUETOOTH_CONNECTING
}
