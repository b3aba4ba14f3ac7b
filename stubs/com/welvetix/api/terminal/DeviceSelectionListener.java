// Stand-in for the card-terminal SDK's DeviceSelectionListener, not the SDK: passed along when a terminal connection is asked for; the stand-in calls nothing on it.
package com.welvetix.api.terminal;

public interface DeviceSelectionListener {
}
