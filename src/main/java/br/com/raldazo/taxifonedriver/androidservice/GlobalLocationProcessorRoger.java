package br.com.raldazo.taxifonedriver.androidservice;

import android.location.Location;
import android.util.Log;

/**
 * Filters the fixes of LocationAssistant: drops inaccurate fixes and jumps that the recent history
 * makes implausible (GlobalLocationCircularHistory.isConsistentLocation). Each accepted fix is
 * emitted as a "fused" GlobalLocationUpdateEvent, each dropped one as a
 * GlobalLocationNotAvailableEvent with the time since the last accepted fix.
 */
public class GlobalLocationProcessorRoger implements GlobalLocationProcessor {

    private static final String TAG = GlobalLocationProcessorRoger.class.getSimpleName();

    private static final String SOURCE_FUSED = "fused";

    /**
     * Fixes whose accuracy radius exceeds this many metres are dropped.
     */
    private static final float MAX_ACCURACY = 300;

    private static final int HISTORY_LENGTH = 5;

    /**
     * An accepted fix enters the history only when the newest entry is at least a minute older.
     */
    private static final long HISTORY_SAMPLE_INTERVAL = 60 * 1000;

    /**
     * isConsistentLocation's velocity in km/h: a stored fix reaches as far as this speed covers in
     * the time since it.
     */
    private static final int MAX_VELOCITY = 240;

    private static final int MIN_HIT_RATIO = 50;

    private static final int MIN_HISTORY_COUNT = 2;

    /**
     * After this many inconsistent fixes in a row (about a minute at the 5 s update interval) the
     * vehicle is taken to really be there: the history restarts from the current fix.
     */
    private static final int MAX_REJECTED_IN_A_ROW = 12;

    private final GlobalLocationNotifier notifier;

    private GlobalLocationCircularHistory history = new GlobalLocationCircularHistory(HISTORY_LENGTH);

    private Location lastValidLocation;

    private long lastValidLocationTime = System.currentTimeMillis();

    private int rejectedInARow;

    public GlobalLocationProcessorRoger(GlobalLocationNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void proccess(Location location) {
        if (location == null) {
            return;
        }

        if (location.hasAccuracy() && location.getAccuracy() > MAX_ACCURACY) {
            Log.d(TAG, "localização descartada, precisão " + location.getAccuracy() + " m");
            notifyNotAvailable();
            return;
        }

        if (!history.isConsistentLocation(location, MAX_VELOCITY, MIN_HIT_RATIO, MIN_HISTORY_COUNT)) {
            rejectedInARow++;
            if (rejectedInARow < MAX_REJECTED_IN_A_ROW) {
                Log.d(TAG, "localização inconsistente com o histórico descartada: " + location);
                notifyNotAvailable();
                return;
            }
            Log.d(TAG, "localizações inconsistentes em sequência; reiniciando histórico");
            history = new GlobalLocationCircularHistory(HISTORY_LENGTH);
        }

        accept(location);
    }

    private void accept(Location location) {
        rejectedInARow = 0;
        lastValidLocationTime = System.currentTimeMillis();

        Location newest = history.get(0);
        if (newest == null || location.getTime() - newest.getTime() >= HISTORY_SAMPLE_INTERVAL) {
            history.add(location);
        }

        // A copy, because consumers change it (the taximeter sets its time).
        Location output = new Location(location);
        output.setProvider(SOURCE_FUSED);
        if (!output.hasSpeed() && lastValidLocation != null) {
            long duration = location.getTime() - lastValidLocation.getTime();
            if (duration > 0) {
                output.setSpeed(lastValidLocation.distanceTo(location) / (duration / 1000f));
            }
        }
        lastValidLocation = location;

        notifier.emit(new GlobalLocationUpdateEvent(location, output, SOURCE_FUSED));
    }

    private void notifyNotAvailable() {
        notifier.emit(new GlobalLocationNotAvailableEvent(System.currentTimeMillis() - lastValidLocationTime));
    }
}
