/*
 * Keeps a sticky foreground service running that gathers device locations from two sources and
 * feeds them into a processing pipeline. LocationManager network and GPS listeners store their
 * latest fix and emit a GlobalLocationUpdateEvent through the notifier. The LocationAssistant
 * callback onNewLocationAvailable records the fix time and hands the location to a processor built
 * over that same notifier. A periodic watchdog compares the current time with lastLocationTime.
 * After a gap of more than one minute it stops the service with the restarting flag set, so that
 * onDestroy starts a new instance. A partial wake lock is held from the first start until
 * destruction.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.util.PeriodicTask;
import br.com.raldazo.taxifonedriver.util.ToastUtil;

import com.google.android.gms.location.LocationListener;
import com.klaasnotfound.locationassistant.LocationAssistant;

public class GlobalLocationService extends Service implements LocationListener, LocationAssistant.Listener {

    private static final String TAG = GlobalLocationService.class.getSimpleName();

    /**
     * The watchdog checks every 30 000 ms and restarts once more than 60 000 ms have passed since
     * the last fix. For example, with the last fix at 10 000 a check at 75 000 sees a gap of 65
     * 000 and restarts, while a check at 40 000 sees 30 000 and does nothing.
     */
    private static final int LOCATION_UPDATES_VERIFY_INTERVAL = 30 * 1000;
    private static final int LOCATION_UPDATES_MAX_DELTA = 60 * 1000;

    /**
     * Milliseconds between updates, passed to LocationAssistant in setupLocationAssistant.
     */
    private static final int LOCATION_UPDATE_INTERVAL = 5000;
    private static final int LOCATION_UPDATE_FASTEST_INTERVAL = 5000;
    private static final int LOCATION_FUSED_GET_INTERVAL = 6000;

    private static final int THRESHOLD_LOCATION_ACCURACY = 300;
    private static final float THRESHOLD_LOCATION_SPEED = 0.555556F;
    private static final int THRESHOLD_LOCATION_TIME = 2 * 60 * 1000;

    /**
     * The raw LocationManager listeners emit on this notifier directly, and onStartCommand hands
     * the same instance to the processor.
     */
    private GlobalLocationNotifier notifier;
    private GlobalLocationProcessor locationProcessor;

    private LocationManager locationManager;
    private android.location.LocationListener networkLocationListener;
    private android.location.LocationListener gpsLocationListener;
    private Location networkLocation;
    private Location gpsLocation;
    private Location lastLocation;
    private PowerManager.WakeLock wakeLock;
    private LocationAssistant locationAssistant;

    /**
     * Set in onNewLocationAvailable. It starts at the service's creation, so the first fix has
     * LOCATION_UPDATES_MAX_DELTA to arrive before the watchdog restarts the service.
     */
    private long lastLocationTime = System.currentTimeMillis();

    /**
     * Set only by restart(). onDestroy reads it to decide whether to start a fresh instance after
     * this one is torn down.
     */
    private boolean restarting;

    // debug toast is disabled
    private boolean showDebugToast = TaxifoneDriverApplication.getInstance().isDebuggable() && false;

    private int locationCount = 0;

    public GlobalLocationService() {

    }


    /**
     * Uses startService, so a call while the service is running reaches onStartCommand of the
     * existing instance instead of creating a second one.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, GlobalLocationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "iniciando " + GlobalLocationService.class.getSimpleName());

        // The lock is acquired only when it is absent or no longer held, so a repeated start
        // command does not acquire the held lock a second time.
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, GlobalLocationService.class.getName() + ".Wakelock");
            wakeLock.acquire();
        }

        // Each login starts this service again; the running instance keeps its listeners.
        if (locationAssistant != null) {
            return START_STICKY;
        }

        // The notifier is created before setupAndroidApi registers listeners, because their
        // callbacks emit through it.
        notifier = new GlobalLocationNotifierEventBus();
        locationProcessor = new GlobalLocationProcessorRoger(notifier);

        setupAndroidApi();
        setupLocationAssistant();
        verifyLocationTask.startDelayed();

        // Promotion to the foreground with the session notification happens only on the first
        // start, since later starts return early above.
        startForeground(NotificationService.NOTIFICATION_ID_SESSION, new NotificationService(this).createForegroundServiceNotification());

        return START_STICKY;
    }

    /**
     * Stopping with restarting set makes onDestroy release the wake lock and every listener first
     * and then start the service again. The new instance gets fresh listeners and a reset
     * lastLocationTime.
     */
    private void restart() {
        Log.d(TAG, "reiniciando " + GlobalLocationService.class.getSimpleName());
        restarting = true;
        stopService(new Intent(this, GlobalLocationService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "finalizando " + GlobalLocationService.class.getSimpleName());

        // The isHeld check keeps a lock that is already released from being released again.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // Each listener is removed only when both it and the manager exist, because
        // setupAndroidApi may never have run.
        if (locationManager != null && networkLocationListener != null) {
            locationManager.removeUpdates(networkLocationListener);
        }
        if (locationManager != null && gpsLocationListener != null) {
            locationManager.removeUpdates(gpsLocationListener);
        }

        locationAssistant.stop();
        verifyLocationTask.stop();

        // The restart comes after all of this instance's resources are freed, so the new instance
        // begins from a clear state.
        if (restarting) {
            GlobalLocationService.start(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers network updates with no minimum time or distance, and GPS updates at most once per
     * second. Each listener passes the fix as both event arguments, tagged with its provider name.
     * If the network request throws, the GPS request after it is skipped. The exception is only
     * logged, and the service goes on with LocationAssistant.
     */
    private void setupAndroidApi() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        networkLocationListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                networkLocation = location;
                GlobalLocationUpdateEvent event = new GlobalLocationUpdateEvent(location, location, LocationManager.NETWORK_PROVIDER);
                notifier.emit(event);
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

        gpsLocationListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                gpsLocation = location;
                GlobalLocationUpdateEvent event = new GlobalLocationUpdateEvent(location, location, LocationManager.GPS_PROVIDER);
                notifier.emit(event);

                // In debuggable builds, GPS fixes also go through onNewLocationAvailable. They
                // then refresh the watchdog time and reach the processor alongside
                // LocationAssistant fixes.
                if (TaxifoneDriverApplication.getInstance().isDebuggable()) {
                    onNewLocationAvailable(location);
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
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsLocationListener);
        } catch (SecurityException ex) {
            Log.d(TAG, "erro inesperado", ex);
        } catch (Exception ex) {
            Log.d(TAG, "erro inesperado", ex);
        }
    }

    /**
     * This service is passed both as context and as listener, so the Listener callbacks below
     * receive the assistant's results.
     */
    private void setupLocationAssistant() {
        locationAssistant = new LocationAssistant(this, this, LocationAssistant.Accuracy.HIGH, LOCATION_UPDATE_INTERVAL, false);
        locationAssistant.start();
    }

    private void setupLocationHistory() {

    }

    /**
     * The Handler is created during field initialization on the thread constructing the service,
     * which for a service is the main thread. The check and any restart therefore run there.
     */
    private PeriodicTask verifyLocationTask = new PeriodicTask(new Handler(), LOCATION_UPDATES_VERIFY_INTERVAL, () -> {
        Log.d(TAG, "realizando verificação de atualizações de localização");
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastLocationTime;
        if (diff > LOCATION_UPDATES_MAX_DELTA) {
            Log.d(TAG, String.format("sem receber atualizações de localização há %d milis; reiniciando GlobalLocationService", diff));
            restart();
            return false;
        }
        return true;
    });

    @Override
    public void onNeedLocationPermission() {

    }

    @Override
    public void onExplainLocationPermission() {

    }

    @Override
    public void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

    }

    @Override
    public void onNeedLocationSettingsChange() {

    }

    @Override
    public void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * This method and the debug GPS path are the only places lastLocationTime is refreshed, and
     * the watchdog depends on them.
     */
    @Override
    public void onNewLocationAvailable(Location location) {
        lastLocation = location;
        lastLocationTime = System.currentTimeMillis();
        processLocationRogerAlgorithm(location);
    }

    @Override
    public void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        if (showDebugToast) {
            ToastUtil.showShortWithMainThread("Localização falsa detectada!", this);
        }
    }

    @Override
    public void onError(LocationAssistant.ErrorType type, String message) {

    }


    private void processLocationRogerAlgorithm(Location location) {
        locationProcessor.proccess(location);
    }

}
