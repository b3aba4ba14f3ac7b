/*
 * Holds the state the rest of the app reads without an Activity: the single Application instance,
 * reachable statically, the session status and connection flag on it, a static last-location cache
 * backed by Preferences, and a count of started activities that tells whether the app is visible.
 * onCreate must run before the rest: it sets the instance, opens the database, creates Preferences
 * and the notification channels, starts Firebase and then registers the foreground counter.
 * stopServices and the location methods depend on that setup, since they use the static instance
 * and the no-argument Preferences lookup.
 */
package br.com.raldazo.taxifonedriver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationService;
import br.com.raldazo.taxifonedriver.androidservice.SecurityChecksService;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.androidservice.TaximeterService;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.AppUtil;

import com.google.firebase.FirebaseApp;

/**
 * Process-wide state: the application context, the login session status, the connection flag,
 * the last location fix and whether any screen of the app is visible.
 */
public class TaxifoneDriverApplication extends Application {
    private static final String TAG = TaxifoneDriverApplication.class.getSimpleName();

    /**
     * Set in onCreate and null until then, so getInstance and getContext return null if called
     * earlier.
     */
    private static TaxifoneDriverApplication instance;

    /**
     * Process-lifetime cache. Null means not loaded yet, so getLastLocation keeps asking
     * Preferences until it gets a fix.
     */
    private static Location lastLocation;

    /**
     * Activities between onStart and onStop.
     */
    private static int startedActivities;

    private SessionStatus sessionStatus = SessionStatus.AUTH_UNDONE;

    private boolean disconnected;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps, so anything they start can already reach getContext.
        instance = this;

        TaxifoneDriverDatabase.init(this);

        // Called with this context before any no-argument Preferences.getInstance() in this class
        // runs.
        Preferences.getInstance(this);

        new NotificationService(this).createNotificationChannels();

        initFirebase();

        // Registered last. No activity has started during Application.onCreate, so the counter
        // still sees every activity start.
        registerActivityLifecycleCallbacks(new ForegroundCounter());
    }

    /**
     * Without the google-services configuration there is no default FirebaseApp; the app still
     * starts and only the push token is missing.
     */
    private void initFirebase() {
        try {
            if (FirebaseApp.initializeApp(this) == null) {
                Log.d(TAG, "Firebase sem configuração; token de push indisponível");
            }
        } catch (Exception e) {
            // Any other failure is logged and swallowed, so onCreate goes on to register the
            // foreground counter.
            Log.e(TAG, "erro ao iniciar Firebase", e);
        }
    }

    public static TaxifoneDriverApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public boolean isDebuggable() {
        // Tests only the debuggable bit of the manifest flags. Any flags value with that bit set
        // gives true, whatever the other bits hold.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public SessionStatus getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(SessionStatus sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public boolean isSessionStatusAuthSuccess() {
        return sessionStatus == SessionStatus.AUTH_SUCCESS;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public int getAppVersionCode() {
        return AppUtil.versionCode(this);
    }

    public static boolean isInForeground() {
        // When the app moves from screen A to screen B, B's onStart runs before A's onStop. The
        // count goes 1, 2, 1 and never reads zero while a screen is showing.
        return startedActivities > 0;
    }

    /**
     * The latest fix of this process, or the one kept from an earlier run.
     */
    public static Location getLastLocation() {
        if (lastLocation == null) {
            // Falls back to the stored fix. If Preferences also gives null, the next call tries
            // again.
            lastLocation = Preferences.getInstance().getLastLocation();
        }
        return lastLocation;
    }

    public static void setLastLocation(Location location) {
        // Updates the cache and the stored copy together, so a later process starts from this fix.
        lastLocation = location;
        Preferences.getInstance().setLastLocation(location);
    }

    /**
     * Stops the long-running services before the app closes itself.
     */
    public static void stopServices() {
        Context context = getContext();
        // Stopping a service that is not running has no effect, so all five are asked to stop
        // whichever of them are active.
        context.stopService(new Intent(context, TaxifoneLocationService.class));
        context.stopService(new Intent(context, GlobalLocationService.class));
        context.stopService(new Intent(context, SecurityChecksService.class));
        context.stopService(new Intent(context, TaximeterService.class));
        context.stopService(new Intent(context, SoundService.class));
    }

    /**
     * Records an unexpected error and returns.
     */
    public static void acraHandleException(Throwable throwable) {
        // Only logs the throwable under the class tag; nothing is rethrown.
        Log.e(TAG, "erro inesperado", throwable);
    }

    private static class ForegroundCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
