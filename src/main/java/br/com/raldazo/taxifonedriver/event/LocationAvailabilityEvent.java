package br.com.raldazo.taxifonedriver.event;

/**
 * Posted sticky by TaxifoneLocationService: whether fixes are arriving, and for how long none came
 * when they are not.
 */
public class LocationAvailabilityEvent {

    private final boolean locationAvailable;
    private final long milisWithoutLocation;

    public LocationAvailabilityEvent(boolean locationAvailable) {
        this(locationAvailable, 0L);
    }

    public LocationAvailabilityEvent(boolean locationAvailable, long milisWithoutLocation) {
        this.locationAvailable = locationAvailable;
        this.milisWithoutLocation = milisWithoutLocation;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }

    public long getMilisWithoutLocation() {
        return milisWithoutLocation;
    }
}
