package br.com.raldazo.taxifonedriver.util;

import android.os.Handler;

/**
 * Runs the callback every interval on the handler's thread for as long as it returns true.
 */
public class PeriodicTask {

    private Handler handler;
    private long intervalMillis;
    private Callback callback;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (callback.run()) {
                handler.postDelayed(this, intervalMillis);
            }
        }
    };

    public PeriodicTask(Handler handler, long intervalMillis, Callback callback) {
        this.handler = handler;
        this.intervalMillis = intervalMillis;
        this.callback = callback;
    }

    /**
     * The first run happens one interval from now.
     */
    public void startDelayed() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, intervalMillis);
    }

    public void stop() {
        handler.removeCallbacks(runnable);
    }

    public interface Callback {
        /**
         * Returns whether to run again after another interval.
         */
        boolean run();
    }
}
