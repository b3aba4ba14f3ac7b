/*
 * Defines the broadcast action and extra for location updates. intent() packs the Location as a
 * Parcelable extra, and subclasses read it back under EXTRA_LOCATION.
 */
package br.com.raldazo.taxifonedriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.location.Location;

/**
 * Receives each new location that TaxifoneLocationService gets.
 */
public abstract class LocationReceiver extends BroadcastReceiver {

    public static final String NAME = LocationReceiver.class.getName();

    public static final String EXTRA_LOCATION = "EXTRA_LOCATION";

    public static Intent intent(Location location) {
        Intent intent = new Intent(NAME);
        intent.putExtra(EXTRA_LOCATION, location);
        return intent;
    }
}
