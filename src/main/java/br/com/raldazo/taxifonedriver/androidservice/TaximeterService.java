/*
 * Android service that owns the current Taximeter and feeds it location events while a job runs.
 * Clients bind through LocalBinder, call startJob to create and start a meter for a job id, and
 * later call completeJob. onStartCommand registers the service on the default EventBus and takes a
 * partial wake lock, so GlobalLocationUpdateEvent posts keep reaching the meter while the screen
 * is off. The meter reports back through this service's TaximeterListener methods, and updates are
 * forwarded to the external listener if one is set.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import br.com.raldazo.taxifonedriver.taximeter.Taximeter;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterListener;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterRepositoryImpl;

import com.google.android.gms.common.ConnectionResult;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaximeterService extends Service implements TaximeterListener {
    private static final String TAG = "TaximeterService";

    /**
     * Hands bound clients this very instance, so they call its methods directly in the same
     * process.
     */
    private final IBinder mBinder = new LocalBinder();
    private Taximeter taximeter;
    private TaximeterListener externalTaximeterListener;
    private String currentJobId;
    private PowerManager.WakeLock wakeLock;

    public class LocalBinder extends Binder {
        public TaximeterService getService() {
            return TaximeterService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs once per start request, and EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // A new lock is taken only when none is held, so repeated starts do not stack locks;
        // onDestroy is the only place it is released.
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TaximeterWakelock");
            wakeLock.acquire();
        }
        // START_STICKY lets the system recreate the service after it is killed, but the taximeter
        // field is then null until startJob runs again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GlobalLocationUpdateEvent event) {
        // Events that arrive before startJob, or after a recreation, are dropped because there is
        // no meter yet.
        if (taximeter != null)
            taximeter.onEvent(event);
    }

    @Override
    public void onTaximeterUpdate(TaximeterJobData taximeterJobData) {
        // Updates are lost while no external listener is set.
        if (externalTaximeterListener != null)
            externalTaximeterListener.onTaximeterUpdate(taximeterJobData);
    }

    @Override
    public void failOnStart(ConnectionResult connectionResult) {
    }

    @Override
    public void readyToStart() {
    }

    public void startJob(String jobId, TaximeterConfig config) {
        currentJobId = jobId;
        // Each call replaces any previous meter, with this service as its listener. The meter is
        // built even when the permission check below fails, so getTaximeter can return a meter
        // that was never started.
        taximeter = new Taximeter(this, config, new TaximeterRepositoryImpl());

        // so inicia se houver permissao de localizacao (precisa ou aproximada)
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        taximeter.startJob(currentJobId);
    }

    public void completeJob() {
        // Requires startJob to have run first, otherwise taximeter is null here.
        taximeter.completeJob();
    }

    public void clearTaximeter() {
        // Static call on Taximeter, so it works even when no meter exists in this service.
        Taximeter.clearTaximeter(this);
    }

    public Taximeter getTaximeter() { return taximeter; }

    public void setServerTime(Date serverDate) {
        if (taximeter != null)
            taximeter.setServerTime(serverDate);
    }

    public TaximeterListener getExternalTaximeterListener() {
        return externalTaximeterListener;
    }

    public void setExternalTaximeterListener(TaximeterListener externalTaximeterListener) {
        this.externalTaximeterListener = externalTaximeterListener;
    }
}
