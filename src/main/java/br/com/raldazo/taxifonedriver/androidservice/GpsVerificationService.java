/*
 * Keeps the best recent fix from the GPS provider and from the network provider separately. Each
 * listener stamps the incoming location with the current wall-clock time and asks
 * LocationUtil.isBetterLocation whether it beats the stored one for its provider; if so, it keeps
 * it. onStartCommand starts listening when either location permission is granted, after trying to
 * clear and remove any GPS test provider. onDestroy unregisters both listeners.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import br.com.raldazo.taxifonedriver.util.LocationUtil;

import java.util.Calendar;

public class GpsVerificationService extends Service {

    private static final String TAG = GpsVerificationService.class.getSimpleName();

    private LocationManager locationManager;

    private Location lastBestGpsLocation;
    private Location lastBestNetworkLocation;

    private LocationListener gpsLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Overwriting the fix time with the time of receipt means isBetterLocation compares
            // arrival times, not the provider's own timestamps.
            location.setTime(Calendar.getInstance().getTimeInMillis());

            boolean updateLocation = LocationUtil.isBetterLocation(location, lastBestGpsLocation);

            if (updateLocation) {
                lastBestGpsLocation = location;
            }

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

    private LocationListener networkLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {

            location.setTime(Calendar.getInstance().getTimeInMillis());

            boolean updateLocation = LocationUtil.isBetterLocation(location, lastBestNetworkLocation);

            if (updateLocation) {
                lastBestNetworkLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The negated conjunction starts listening unless both fine and coarse permission are
        // denied, so either one is enough. With coarse permission only, startListening registers
        // just the network listener.
        if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            startListening();
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it, so
        // listening resumes only on a new start command.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startListening() {

        // The manager is kept across repeated starts. Requesting updates again with the same
        // listener object replaces that listener's earlier request instead of adding another.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        // Removing the GPS test provider drops any mock source registered under that name. If none
        // exists, or the app may not manage test providers, the exception is logged and listening
        // still proceeds.
        try {
            locationManager.clearTestProviderLocation(LocationManager.GPS_PROVIDER);
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.d(TAG, "erro inesperado", ex);
        }

        // GPS updates have no minimum time and need at least 10 m between fixes, and only fine
        // location may ask for them. Network updates arrive on every change.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, getGpsDistance(), gpsLocationListener);
        }
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the manager needs a check here, because both listeners are field initializers and
        // always exist.
        if (locationManager != null) {
            locationManager.removeUpdates(gpsLocationListener);
            locationManager.removeUpdates(networkLocationListener);
        }
    }

    /**
     * Minimum distance in meters between GPS updates.
     */
    private int getGpsDistance() {
        return 10;
    }

}
