/*
 * Runs device checks every 30 seconds on a main-thread Handler and tracks network liveness. Each
 * run sends at most one busy status upstream, giving the first failing reason in this order: GPS
 * disabled, mock location, a forbidden app (outside debuggable builds), or automatic time off when
 * that is not allowed. It then marks the application disconnected and posts StatusChangeEvent when
 * airplane mode is on or no NetworkTrafficEvent has arrived for a minute. A later traffic event,
 * or a check with recent traffic, clears the flag and posts the event once.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.event.NetworkTrafficEvent;
import br.com.raldazo.taxifonedriver.event.StatusChangeEvent;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityChecksService extends Service {

    private static final String TAG = SecurityChecksService.class.getSimpleName();

    private static final int DO_CHECKS_INTERVAL = 30 * 1000;

    private Handler handler;

    /**
     * Each run reposts itself after checking, so checks continue until onDestroy removes the
     * callback. The first run happens synchronously inside onStartCommand.
     */
    private Runnable doChecksRunnable = new Runnable() {
        @Override
        public void run() {
            doChecks();
            handler.postDelayed(doChecksRunnable, DO_CHECKS_INTERVAL);
        }
    };

    private Date lastNetworkTrafficDate;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, SecurityChecksService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The handler doubles as a started marker. Only the first start command sets the clock and
        // begins the loop, so later starts do not add a second chain of checks.
        if (handler == null) {
            handler = new Handler();
            // Starting the traffic clock here gives one minute of grace before the first
            // disconnected report.
            lastNetworkTrafficDate = new Date();
            doChecksRunnable.run();
        }
        return START_STICKY;
    }

    /**
     * MAIN delivery puts this on the same thread as the Handler loop, so lastNetworkTrafficDate is
     * read and written on one thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkTrafficEvent event) {
        lastNetworkTrafficDate = new Date();
        notifyAppConnectedIfNeeded();
    }

    private void doChecks() {
        Log.d(TAG, "executando verificações de segurança...");

        Preferences preferences = Preferences.getInstance();

        // The else-if chain sends one message per run. With GPS off and mock location on, only
        // GPS_DISABLED is sent.
        if (!DeviceUtil.isGpsEnabled(this)) {
            sendBusyStatusMessage("GPS_DISABLED");
        } else if (DeviceUtil.isMockLocationEnabled(this)) {
            sendBusyStatusMessage("MOCK_LOCATION_ENABLED");
        } else if (DeviceUtil.isAppsInstalled(this, Preferences.getInstance(this).getForbiddenApplications()) && !TaxifoneDriverApplication.getInstance().isDebuggable()) {
            sendBusyStatusMessage("FORBIDDEN_APP " + DeviceUtil.getFirstAppInstalled(this, Preferences.getInstance(this).getForbiddenApplications()));
        } else if (!preferences.getAllowDisableAutoTime() && !DeviceUtil.isAutoTimeEnabled(this)) {
            sendBusyStatusMessage("AUTO_TIME_DISABLED");
        }

        if (DeviceUtil.isAirplaneModeOn(this)) {
            notifyAppDisconnected();
        } else {
            long diff = new Date().getTime() - lastNetworkTrafficDate.getTime();
            // Example: with last traffic at 0, a check at 75 000 gets 75 000 ≥ 60 000 and reports
            // disconnected. A check at 45 000 takes the connected branch instead.
            if (diff >= 60 * 1000) {
                Log.d(TAG, "sem tráfego de rede há " + (double)diff / 1000 + " segundos; notificando UI...");
                notifyAppDisconnected();
            } else {
                notifyAppConnectedIfNeeded();
            }
        }
    }

    /**
     * Unlike notifyAppConnectedIfNeeded, this posts on every call, so a StatusChangeEvent goes out
     * on each check while the device stays disconnected.
     */
    private void notifyAppDisconnected() {
        TaxifoneDriverApplication.getInstance().setDisconnected(true);
        Preferences preferences = Preferences.getInstance(this);
        EventBus.getDefault().post(new StatusChangeEvent(preferences.getTaxifoneDriverStatus(), preferences.getPrefTaxifoneDriverStatusDescription()));
    }

    /**
     * Posts only on the transition from disconnected to connected; when already connected it does
     * nothing.
     */
    private void notifyAppConnectedIfNeeded() {
        TaxifoneDriverApplication application = TaxifoneDriverApplication.getInstance();
        if (application.isDisconnected()) {
            application.setDisconnected(false);
            Preferences preferences = Preferences.getInstance(this);
            EventBus.getDefault().post(new StatusChangeEvent(preferences.getTaxifoneDriverStatus(), preferences.getPrefTaxifoneDriverStatusDescription()));
        }
    }

    /**
     * Every busy message uses status OCUPADO, with the reason string stored in the body.
     */
    private void sendBusyStatusMessage(String busyReason) {
        MessageBuilder builder = new MessageBuilder(this);
        StatusMessage message = builder.createStatusMessage("OCUPADO");
        if (busyReason != null) {
            message.getBody().setBusyReason(busyReason);
        }
        UpstreamMessageService.send(message, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending callback ends the check loop. Unregistering keeps EventBus from
        // delivering to the destroyed instance.
        if (handler != null && doChecksRunnable != null) {
            handler.removeCallbacks(doChecksRunnable);
        }

        EventBus.getDefault().unregister(this);
    }
}
