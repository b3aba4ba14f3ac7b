package br.com.raldazo.taxifonedriver.androidservice;

import android.location.Location;

/**
 * A location fix. source is the provider that produced it: "gps", "network", or "fused" for the
 * fixes GlobalLocationProcessorRoger accepted; outputLocation is the fix as consumers should use it.
 */
public class GlobalLocationUpdateEvent extends GlobalLocationEvent {

    private final Location inputLocation;
    private final Location outputLocation;
    private final String source;

    public GlobalLocationUpdateEvent(Location inputLocation, Location outputLocation, String source) {
        this.inputLocation = inputLocation;
        this.outputLocation = outputLocation;
        this.source = source;
    }

    public Location getInputLocation() {
        return inputLocation;
    }

    public Location getOutputLocation() {
        return outputLocation;
    }

    public String getSource() {
        return source;
    }
}
