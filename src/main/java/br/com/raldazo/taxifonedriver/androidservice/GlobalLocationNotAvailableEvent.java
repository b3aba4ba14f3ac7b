package br.com.raldazo.taxifonedriver.androidservice;

/**
 * Emitted when a fix is rejected; carries the ms elapsed since the last accepted fix.
 */
public class GlobalLocationNotAvailableEvent extends GlobalLocationEvent {

    private final long timeSinceTheLastValidLocation;

    public GlobalLocationNotAvailableEvent(long timeSinceTheLastValidLocation) {
        this.timeSinceTheLastValidLocation = timeSinceTheLastValidLocation;
    }

    public long getTimeSinceTheLastValidLocation() {
        return timeSinceTheLastValidLocation;
    }
}
