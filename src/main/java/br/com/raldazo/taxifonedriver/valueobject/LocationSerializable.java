/*
 * Copies an Android location fix into a Serializable value through the static factory
 * fromLocation. Each optional reading is taken only when the fix reports having it; otherwise it
 * stays null, so a receiver can tell a missing value from a zero one.
 */
package br.com.raldazo.taxifonedriver.valueobject;

import android.location.Location;

import java.io.Serializable;

/**
 * The values of a location fix, for messages. Accuracy, speed, bearing and altitude stay null when
 * the fix has none.
 */
public class LocationSerializable implements Serializable {

    private String provider;
    private double latitude;
    private double longitude;
    /**
     * Milliseconds since the epoch, as Location.getTime reports them.
     */
    private long time;
    private Float accuracy;
    private Float speed;
    private Float bearing;
    private Double altitude;

    public static LocationSerializable fromLocation(Location location) {
        LocationSerializable result = new LocationSerializable();
        result.provider = location.getProvider();
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        result.time = location.getTime();
        // The float result is boxed to Float here, so the null branch is allowed.
        result.accuracy = location.hasAccuracy() ? location.getAccuracy() : null;
        result.speed = location.hasSpeed() ? location.getSpeed() : null;
        result.bearing = location.hasBearing() ? location.getBearing() : null;
        result.altitude = location.hasAltitude() ? location.getAltitude() : null;
        return result;
    }
}
