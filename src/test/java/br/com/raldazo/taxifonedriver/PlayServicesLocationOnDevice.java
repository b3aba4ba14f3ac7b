// Stand-in for Google Play services' fused location (GoogleApiClient with LocationServices.API, FusedLocationApi): the fixes of the platform LocationManager's GPS.
package br.com.raldazo.taxifonedriver;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Google Play services' location on the device (the device's part, not the app's), behind
 * LocationServices.FusedLocationApi: the updates and the last fix come from the GPS fixes the host
 * feeds to the platform LocationManager. Set in robolectric.properties with its Builder.
 */
@Implements(className = "com.google.android.gms.internal.location.zzq")
public class PlayServicesLocationOnDevice {

    /**
     * The cast works only for clients built through the shadowed Builder below. Only the request's
     * interval is read and is passed on as the platform's minimum time; other LocationRequest
     * settings do not reach the LocationManager.
     */
    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        ((Client) client).requestLocationUpdates(request.getInterval(), listener);
        // The result is already complete with success, so a caller waiting on it goes on at once,
        // before any fix has been delivered.
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /**
     * Neither the client nor its connection state is consulted.
     */
    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
        // This is null until a GPS fix has been set on the LocationManager.
        return locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * Looked up on every call from the Robolectric application, so this class and Client work on
     * the same LocationManager instance.
     */
    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** GoogleApiClient.Builder builds a Client for the connection callbacks it was given. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ClientBuilder {

        /**
         * Robolectric injects the Builder being shadowed, so addConnectionCallbacks can return it
         * and the app's chained calls keep working.
         */
        @RealObject
        private GoogleApiClient.Builder builder;
        /**
         * Only connection callbacks are recorded. Other Builder calls run unshadowed, and nothing
         * they set reaches the Client.
         */
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
            callbacks.add(listener);
            return builder;
        }

        @Implementation
        protected GoogleApiClient build() {
            // The Client keeps this same list object, not a copy, so callbacks added to this
            // Builder after build still reach the client.
            return new Client(callbacks);
        }
    }

    /** A client that connects to the device's location at once; disconnecting ends its updates. */
    static class Client extends GoogleApiClient {

        /**
         * Called in list order on connect.
         */
        private final List<ConnectionCallbacks> callbacks;
        /**
         * The platform listeners wrapping the app's listeners, kept because removeUpdates needs
         * the very instance that was registered.
         */
        private final List<android.location.LocationListener> updates = new ArrayList<>();
        /**
         * Set by connect and cleared by disconnect; only isConnected reads it.
         */
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        void requestLocationUpdates(long interval, LocationListener listener) {
            // The method reference adapts the Play services listener to the platform interface.
            // Each call makes a new wrapper, so requesting the same app listener twice registers
            // two listeners, and each fix reaches it twice until disconnect.
            android.location.LocationListener update = listener::onLocationChanged;
            updates.add(update);
            // A minimum distance of 0 lets every fix through. Delivery on the main looper means
            // fixes reach the app only when that looper is idled, as DeviceHost.pump does.
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, update, Looper.getMainLooper());
        }

        @Override
        public void connect() {
            connected = true;
            // onConnected is posted rather than called inline, so connect returns first and the
            // callbacks run on a later main-looper pass. The connection hint is null.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
            // Removes every listener this client registered, so no fix reaches the app after
            // disconnect.
            for (android.location.LocationListener update : updates) {
                locationManager().removeUpdates(update);
            }
            // Cleared so a second disconnect removes nothing again, and updates requested after a
            // reconnect are tracked from scratch.
            updates.clear();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        // Not called by the app.
        @Override public boolean isConnecting() { throw new UnsupportedOperationException(); }
        @Override public boolean hasConnectedApi(Api<?> api) { throw new UnsupportedOperationException(); }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { throw new UnsupportedOperationException(); }
        @Override public ConnectionResult blockingConnect() { throw new UnsupportedOperationException(); }
        @Override public ConnectionResult blockingConnect(long timeout, TimeUnit unit) { throw new UnsupportedOperationException(); }
        @Override public void reconnect() { throw new UnsupportedOperationException(); }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override public void stopAutoManage(FragmentActivity activity) { throw new UnsupportedOperationException(); }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks listener) { throw new UnsupportedOperationException(); }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) { throw new UnsupportedOperationException(); }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks listener) { throw new UnsupportedOperationException(); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { throw new UnsupportedOperationException(); }
    }
}
