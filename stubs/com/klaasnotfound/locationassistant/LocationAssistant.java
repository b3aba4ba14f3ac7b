// Stand-in for LocationAssistant, not the library: fixes from the platform LocationManager (GPS and network providers) passed to a listener, with permission, provider and mock-location reports.
package com.klaasnotfound.locationassistant;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

public class LocationAssistant {
    private static final String TAG = LocationAssistant.class.getSimpleName();

    /** HIGH asks both the GPS and the network provider. */
    public enum Accuracy {
        HIGH
    }

    public enum ErrorType {
        RETRIEVAL
    }

    public interface Listener {
        void onNeedLocationPermission();

        void onExplainLocationPermission();

        void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNeedLocationSettingsChange();

        void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNewLocationAvailable(Location location);

        void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onError(ErrorType type, String message);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Listener listener;
    private final long updateInterval;
    private final boolean allowMockLocations;

    private LocationManager locationManager;
    private boolean mockLocationsReported;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // With mock locations not allowed a mock fix is dropped; the listener hears of it once
            // per start.
            if (!allowMockLocations && location.isFromMockProvider()) {
                if (!mockLocationsReported) {
                    mockLocationsReported = true;
                    listener.onMockLocationsDetected(v -> openDeveloperSettings(), (dialog, which) -> openDeveloperSettings());
                }
                return;
            }
            listener.onNewLocationAvailable(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * The accuracy argument is ignored here, so every accuracy asks the enabled GPS and network
     * providers; the library instead turns it into a fused-location priority of Google Play
     * services.
     */
    public LocationAssistant(Context context, Listener listener, Accuracy accuracy, long updateInterval, boolean allowMockLocations) {
        this.context = context;
        this.listener = listener;
        this.updateInterval = updateInterval;
        this.allowMockLocations = allowMockLocations;
    }

    /**
     * Without a location permission the listener is asked for one and nothing starts; with every
     * provider off it is asked for a settings change. Otherwise each enabled provider reports at
     * the update interval on the main looper.
     */
    public void start() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onNeedLocationPermission();
            return;
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mockLocationsReported = false;

        boolean anyEnabled = false;
        for (String provider : PROVIDERS) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            anyEnabled = true;
            try {
                locationManager.requestLocationUpdates(provider, updateInterval, 0, locationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "erro ao solicitar localizações de " + provider, e);
                listener.onError(ErrorType.RETRIEVAL, e.getMessage());
            }
        }

        if (!anyEnabled) {
            listener.onNeedLocationSettingsChange();
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void openDeveloperSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
