/*
 * Runs a long-lived Android service that collects device location and sends it upstream on a
 * repeating timer. onStartCommand registers the service on EventBus, takes a partial wake lock and
 * calls start(), which schedules sendLocationRunnable on a Handler. If the session is not yet
 * authenticated, start() runs the login flow first; a successful LoginMessageJob reaching
 * messageJobReceiver leads to setupGoogleApiClient, then onConnected, then startUpdatingLocation.
 * Fused and LocationAssistant fixes are stored in static fields through setLastLocation, and
 * sendLocation picks a fix from them and sends it. The send interval is recomputed from the driver
 * status after every send.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.event.LocationAvailabilityEvent;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.receiver.LocationReceiver;
import br.com.raldazo.taxifonedriver.receiver.MessageJobReceiver;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterRepository;
import br.com.raldazo.taxifonedriver.util.AppUtil;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.ToastUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.klaasnotfound.locationassistant.LocationAssistant;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both the Google API client callbacks and the LocationAssistant listener, so one
 * instance receives fused-provider fixes and LocationManager fixes; both paths end in
 * setLastLocation and a LocationReceiver broadcast.
 */
public class TaxifoneLocationService extends Service implements
		GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        LocationAssistant.Listener
{
	private static final String TAG = TaxifoneLocationService.class.getSimpleName();

    /**
     * Static so getLastLocation can read it from outside, and so it survives restart(), which
     * destroys and recreates the instance. It is written by setLastLocation and cleared to null
     * after an EXTRA_START intent.
     */
    private static Location lastLocation;
    /**
     * Epoch millis of the stored fix. A value of 0 means no fix yet, which sendLocation treats as
     * zero elapsed time.
     */
    private static long lastLocationTime;
    /**
     * Per-source fixes filled by onEvent(GlobalLocationUpdateEvent). When the global-location
     * preference is on, sendLocation prefers the fused output/input pair.
     */
    private static Location gpsLocation;
    private static Location networkLocation;
    private static Location fineFusedInputLocation;
    private static Location fineFusedOutputLocation;
    /**
     * Stays null until the first global update; the gap field below holds the time between the two
     * most recent updates.
     */
    private static Long lastGlobalLocationTime;
    private static Long milisSinceLastGlobalLocation;

    // debug
    private static int locationEventCount;
    /**
     * Set by setLastLocation. It keeps the restart logic in sendLocation from firing on a device
     * that has never had a fix.
     */
    private static boolean gotFirstLocation;
    /**
     * Minute counts that have already caused a restart, so each whole-minute gap restarts the
     * service at most once. Static, so it survives restart().
     */
    private static List<Integer> noLocationHandledMins = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
	/**
	 * Guards startUpdatingLocation so location requests are registered only once per instance.
	 */
	private boolean isUpdatingLocation;
	private boolean isSendingLocation;
	/**
	 * A partial lock keeps the CPU running so the handler loops continue with the screen off. It
	 * is released in onDestroy.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Created lazily on the thread that delivers onStartCommand and shared by both runnables; its
	 * presence also marks that the send loop was already scheduled.
	 */
	private Handler handler;
	// toasts de debug desativados
	private boolean showDebugToast = TaxifoneDriverApplication.getInstance().isDebuggable() && false;
	private MessageJobReceiver messageJobReceiver;
	private Runnable updatePreferencesAndLoginRunnable;
    private LocationAssistant locationAssistant;
    private Runnable sendLocationRunnable;


    //region location availability events
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GlobalLocationUpdateEvent event) {
		// The gap is computed before the timestamp is overwritten. Example: previous event at 1000
		// ms and this one at 6000 ms gives 5000.
		if (lastGlobalLocationTime != null) {
			milisSinceLastGlobalLocation = new Date().getTime() - lastGlobalLocationTime;
		}
		lastGlobalLocationTime = new Date().getTime();

		// A null source becomes "", so no branch matches and only the timing fields change.
		if(LangUtil.valueOrElse(event.getSource(),"").equals("gps")) {
			gpsLocation = event.getOutputLocation();
		} else if (LangUtil.valueOrElse(event.getSource(),"").equals("network")) {
			networkLocation = event.getOutputLocation();
		} else if (LangUtil.valueOrElse(event.getSource(),"").equals("fused")) {
			fineFusedInputLocation = event.getInputLocation();
			fineFusedOutputLocation = event.getOutputLocation();
		}

		// Sticky, so subscribers that register later still get the latest availability state.
		if (!TaxifoneDriverApplication.getInstance().isDebuggable()) {
			EventBus.getDefault().postSticky(new LocationAvailabilityEvent(true));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GlobalLocationNotAvailableEvent event) {
		// Integer division truncates. Example: 150500 ms gives 150 seconds.
		int seconds = (int) (event.getTimeSinceTheLastValidLocation() / 1000L);
		long twoMinutes = 2 * 60 * 1000; // 2 minutos

		// Only gaps strictly over 120000 ms warn. A gap of exactly two minutes shows no toast, no
		// beep and no event.
		if (event.getTimeSinceTheLastValidLocation() > twoMinutes) {
			ToastUtil.showShortWithMainThread(String.format("Sem localização há %d segundos.", seconds), this);
			SoundService.play(R.raw.beep4, this);
			EventBus.getDefault().postSticky(new LocationAvailabilityEvent(false, event.getTimeSinceTheLastValidLocation()));
		}
	}
	//endregion

	//region service lifecycle
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs for every startService call, and EventBus rejects a second
		// registration of the same subscriber.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// A new lock is taken only when none is held, so repeated start intents do not stack
		// locks.
		if (wakeLock == null || !wakeLock.isHeld()) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TaxifoneLocationService.class.getName() + ".Wakelock");
			wakeLock.acquire();
		}

		// The system redelivers a null intent when it recreates a START_STICKY service, so
		// start(null) runs with the default of logging in if needed.
		if (intent == null) {
			start(null);
		} else {
			if (intent.getBooleanExtra(EXTRA_START, false)) {
				start(intent);
				// Cleared after start() so a fix kept from a previous run is not reused.
				lastLocation = null;
			}
			if (intent.getBooleanExtra(EXTRA_ADJUST_SEND_LOCATION_INTERVAL, false)) {
			    // alterar o intervalo de env. de localização é a mesma coisa de parar o Runnable
			    // atual que envia localização e iniciar outro Runnable com o novo intervalo.
			    if (this.handler == null) {
			        // If the handler is null, nothing was scheduled yet, so there is nothing to
			        // remove.
			        this.handler = new Handler();
                } else {
			        this.handler.removeCallbacks(sendLocationRunnable);
                }

			    // Running it directly sends one location now; the runnable then reposts itself
			    // with the interval for the current status.
			    this.sendLocationRunnable.run();
            }
		}

		// Called on every start command so the service stays in the foreground with the session
		// notification.
		startForeground(NotificationService.NOTIFICATION_ID_SESSION,
				new NotificationService(this).createForegroundServiceNotification());

		return START_STICKY;
	}

	private void start(Intent intent) {
        // The send loop is scheduled only on the first start of this instance, so later
        // EXTRA_START intents never add a second loop. The first send waits one full interval.
        if (this.handler == null) {
            this.handler = new Handler();
            // inicialmente, o primeiro envio de localização mantém o intervalo inicial.
			// quando o usuário muda o enviado de status, o intervalo é ajustado.
            this.handler.postDelayed(this.sendLocationRunnable, this.getSendLocationInterval());
        }

		// An authenticated session goes straight to location updates. Otherwise login runs only
		// when a company is configured; with no company, only the send loop runs.
		if (TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess()) {
		    setupGoogleApiClient();
        } else {
		    if (Preferences.getInstance(this).getCompany() != null) {
                boolean updatePreferencesAndLoginIfNeeded = true;
                if (intent != null) {
                    updatePreferencesAndLoginIfNeeded = intent.getBooleanExtra(EXTRA_UPDATE_PREFERENCES_AND_LOGIN_IF_NEEDED, true);
                }
                if (updatePreferencesAndLoginIfNeeded) updatePreferencesAndLogin();
		    }
        }
	}

	/**
	 * Intervalo para o envio da localização ao servidor de acordo com o status.
	 */
	private int getSendLocationInterval() {
	    // Example: a status starting with "NO PA" gives 15000 ms. A null or unmatched status falls
	    // through to the stored preference value.
	    Preferences preferences = Preferences.getInstance(this);

	    int interval = preferences.getSendLocationInterval();
		String status = StringUtil.valueOrElse(preferences.getTaxifoneDriverStatus(), "");

		/*
		A sessão ainda não iniciou. Como neste ponto ainda está aguardando o login e o carregamento de
		preferências (DeviceStatus), enviar localização a cada 10 segundos por ora até que a sessão
		seja iniciada.
		 */
		if (status.startsWith("FORA DE SERVICO")) {
		    // "FORA DE SERVICO" sends every 10 s before authentication and every 30 s after it.
		    if (TaxifoneDriverApplication.getInstance().getSessionStatus() != SessionStatus.AUTH_SUCCESS) {
		        return 10000;
            } else {
		        return 30 * 1000;
            }
		}
		if (status.startsWith("NO PA")) return 15 * 1000;
		// no local ou ocupado
		if (status.startsWith("OCUPADO")) return 30 * 1000;
		// em corrida
		if (status.startsWith("EM CORRIDA")) {
		    // During a ride, a job in Aceita, Previsao or No Local sends every 5 s. A missing job
		    // or any other job status uses the ride-started interval from preferences.
		    Job job = Job.findByQru(preferences.getCurrentJobQru());
		    if ((job != null) && (job.getStatus().equals("Aceita") || job.getStatus().equals("Previsao") || job.getStatus().equals("No Local")))
		        return 5 * 1000;
		    interval = preferences.getRideStartedSendLocationInterval();
        }
		return interval;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The client is disconnected only if it is connected.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		// Removing both callbacks stops the send loop and any pending login retry.
		handler.removeCallbacks(sendLocationRunnable);
		handler.removeCallbacks(updatePreferencesAndLoginRunnable);
		if (locationAssistant != null) {
			locationAssistant.stop();
		}
		try{
			// unregisterReceiver throws when the receiver is not registered, for example after a
			// successful login already unregistered it or login never ran, so the exception is
			// swallowed.
			unregisterReceiver(messageJobReceiver);
		} catch (Exception e) {
			// do nothing
		}
		if (wakeLock!= null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Matches the registration in onStartCommand so the destroyed instance stops receiving
		// location events.
		EventBus.getDefault().unregister(this);
	}
	//endregion

	//region taxifone application events
	public void updatePreferencesAndLogin() {
		// Registered before the login runs so the LoginMessageJob result is caught. The receiver
		// unregisters itself on a successful result.
		registerReceiver(this.messageJobReceiver, MessageJobReceiver.intentFilter());
		// Runs at once: starts UpdatePreferencesAndLoginService when online, otherwise reposts
		// itself every 10 s until a network is present.
		updatePreferencesAndLoginRunnable.run();
	}

	/**
	 * Google API Client é utilizado para obter a localização via Fused Location Provider.
	 */
	public void setupGoogleApiClient() {
		Log.d(TAG,"setupGoogleApiClient");
		// The client is built once per instance and reused on later calls.
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}

		// An already connected client starts updates directly; otherwise connect() continues in
		// onConnected.
		if (mGoogleApiClient.isConnected()) {
			startUpdatingLocation();
		} else {
			mGoogleApiClient.connect(); // -- callback --> see onConnected
		}
	}

	/**
	 * Chamado como callback da resposta da conexão via Google API.
	 */
	private void startUpdatingLocation() {
		// Returns early once updates are registered, since both onConnected and
		// setupGoogleApiClient can reach this method.
		if(isUpdatingLocation) return;

		if(mGoogleApiClient!= null && mGoogleApiClient.isConnected()) {
			// Without either permission it returns before setting isUpdatingLocation, so a later
			// call can try again.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}

			// Requests high-accuracy fixes every 5000 ms, with the fastest rate also 5000 ms.
			LocationRequest mLocationRequest = new LocationRequest();
			mLocationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
			mLocationRequest.setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			// Seeds lastLocation with the fused provider's cached fix but keeps the old timestamp,
			// so a cached fix does not reset the elapsed-time check in sendLocation. A null result
			// is ignored by setLastLocation.
			setLastLocation(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient), lastLocationTime);

            // utilizamos o LocationManager (via LocationAssistant) como provider alternativo ao FusedProvider.
            locationAssistant = new LocationAssistant(this, this, LocationAssistant.Accuracy.HIGH, LOCATION_UPDATE_INTERVAL, true);
            locationAssistant.start();

			isUpdatingLocation = true;
		}
	}

	private void sendLocation() {
		// With neither permission, an OCUPADO status with reason GPS_DISABLED is sent, and the
		// method then goes on to the location send below.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			sendBusyStatusMessage("GPS_DISABLED");
		}

        // Nothing is sent while the session is UNREGISTERED.
        if(TaxifoneDriverApplication.getInstance().getSessionStatus() != SessionStatus.UNREGISTERED) {
            Location sendLocation = null;
            String debugHelper = null;
            Integer secondsSinceLastLocation = null;

            // Fallback order: fused output, then fused input, then the service's own lastLocation.
            // debugHelper records which one was chosen.
            if (Preferences.getInstance().getUseGlobalLocation()) {
				sendLocation = fineFusedOutputLocation;
				if (sendLocation == null) {
					sendLocation = fineFusedInputLocation;
					debugHelper = "main loc: input";
				} else {
					debugHelper = "main loc: output";
				}

				if (sendLocation == null) {
					// a localização as vezes não está disponível com o fused ou gps
					sendLocation = lastLocation;
					debugHelper = "main loc: own";
				}
			} else {
	            sendLocation = lastLocation;

				// Counts elapsed time from the last fix; with no fix yet the elapsed time is 0.
				long milisSinceLastLocation = lastLocationTime != 0l
						? (new Date().getTime()) - lastLocationTime
						: 0;

				// segundos sem localização
				secondsSinceLastLocation = (int) milisSinceLastLocation / 1000;
				// Example: 125000 ms gives 125 seconds and 2 minutes.
				int minsSinceLastLocation = secondsSinceLastLocation / 60;

				// Example: at 2 minutes the service restarts and 2 is recorded, so later ticks
				// still at 2 are skipped and the next restart comes at 3. Under one minute nothing
				// happens.
				if (gotFirstLocation && (minsSinceLastLocation != 0) && (!noLocationHandledMins.contains(minsSinceLastLocation))) {
					// estamos em uma situação em que já recebemos algum valor de localização ao menos,
					// e já está defasado a 1 min (ou mais) sem novos valores. Nesta situação, tentar reiniciar
					// o serviço. Mas apenas |uma vez| para cada |valor| em |minutos|.

					debugHelper = String.format(new Locale("pt", "BR"),"%d mins desde última localização; reiniciando serviço de envio de localização...", minsSinceLastLocation);

					restart();
					noLocationHandledMins.add(minsSinceLastLocation);

					// depois de 7 minutos, permitir que o processo se repita caso o usuário não tenha ainda se manifestado
					// ...e já resetar o lastLocationTime!!!
					if (minsSinceLastLocation == 7) {
						// At 7 minutes the record is cleared and the timestamp is set to now, so
						// counting starts again from 0 and restarts can repeat.
						noLocationHandledMins.clear();
						lastLocationTime = (new Date()).getTime();
					}
				}
			}

            Preferences prefs = Preferences.getInstance();
            String taximeterStatus = prefs.getTaxifoneDriverStatus();

            //
            // enviar logs do taxímetro se permitido e se estamos em uma corrida
            //
			if (prefs.getTaximeterSendLogs()) {
				// Taximeter logs go only during a ride, with status exactly "EM CORRIDA", and are
				// sent as a separate message before the location message.
				if ("EM CORRIDA".equals(taximeterStatus)) {
					String taximeterLog = TaximeterRepository.formatLogsAndClear();
					UpstreamMessageService.send(new MessageBuilder(this).createTaximeterLogMessage(taximeterLog), this);
				}
			}

            // The message carries the chosen fix, both fused fixes and the label. The seconds
            // value stays null on the global-location path.
            UpstreamMessageService.send(new MessageBuilder(this).createLocationMessage(
					sendLocation, fineFusedInputLocation, fineFusedOutputLocation, debugHelper, secondsSinceLastLocation, null), this);
        }
	}

	private void sendBusyStatusMessage(String errorCode) {
		String status = Preferences.getInstance().getTaxifoneDriverStatus();
		// Skipped when the status is already OCUPADO, so the timer ticks do not resend the status
		// or the notification.
		if (!"OCUPADO".equals(status)) {
			if (showDebugToast) {
				ToastUtil.showShortWithMainThread("sem permissão a localização; enviando mesangem de status ocupado", this);
			}
			StatusMessage m = new MessageBuilder(this).createStatusMessage("OCUPADO");
			if (errorCode != null) {
				// A busy reason is attached only when a code is given.
				m.getBody().setBusyReason(errorCode);
			}
			UpstreamMessageService.send(m, this);
			// The notification is built on the UI thread.
			AppUtil.runOnUiThread(() -> new NotificationService(TaxifoneLocationService.this).showNoLocationPermissionNotification());
		}
	}

	private void restart() {
		// stopService triggers onDestroy, which stops the loops and releases the wake lock.
		// start(false) then creates a fresh instance without the login retry. Static location
		// state carries over.
		stopService(new Intent(this, TaxifoneLocationService.class));
		start(false, this);
	}
	//endregion

	//region debug
	private void logLocationToFile(Location location) {
		// Appends a line only when the file already exists at the external storage root; otherwise
		// it does nothing.
		File applicationFolder = new File(Environment.getExternalStorageDirectory(), "taxifone_location_log.txt");

		if (applicationFolder.exists()) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String logMessage = sdf.format(new Date()) + "; accuracy: " + location.getAccuracy() + "; bearing: " + location.getBearing() + "; speed: "
						+ location.getSpeed() + "; lat: " + location.getLatitude()
						+ "; lng: " + location.getLongitude();

				Log.d(TAG, "logMessage: " + logMessage);

				PrintWriter out =
						new PrintWriter(new BufferedWriter(new FileWriter(applicationFolder, true)));
				out.println(logMessage);
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "erro inesperado", e);
			}
		}
	}
	//endregion

	//region --Location Listener - fused provider
	@Override
	public void onLocationChanged(Location location) {
		// The fix is stamped with the time it was received, not the fix's own time, before being
		// broadcast through LocationReceiver.
		setLastLocation(location, (new Date()).getTime());
		// transmit the location to everybody who is interested
		sendBroadcast(LocationReceiver.intent(location));
	}
	//endregion

	//region --Google API Client callbacks
	@Override
	public void onConnected(Bundle connectionHint) {
		// Connection completes the chain started in setupGoogleApiClient.
		startUpdatingLocation();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Suspension and failure are only logged; no reconnect is attempted here.
		Log.i(TAG, "GoogleApiClient - connection suspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "GoogleApiClient - connection failed - error code: " + result.getErrorCode());
	}
	//endregion

    //region location assistant callbacks
    @Override
    public void onNeedLocationPermission() {
    }

    /**
     * The permission and settings callbacks do nothing; permissions are checked in
     * startUpdatingLocation and sendLocation instead.
     */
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
    public void onNewLocationAvailable(Location location) {
        // Same handling as onLocationChanged, so both providers write the same shared static
        // fields.
        setLastLocation(location, (new Date()).getTime());
        // transmit the location to everybody who is interested
        sendBroadcast(LocationReceiver.intent(location));
    }

    /**
     * Mock locations are not filtered; at most a debug toast is shown.
     */
    @Override
    public void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        // assistant's function to notify the user about possible mock locations
        if (showDebugToast) {
            ToastUtil.showShortWithMainThread("Localização falsa detectada!", this);
        }
    }

    @Override
    public void onError(LocationAssistant.ErrorType type, String message) {

    }
    //endregion

	//region intents e extras
	private static final String EXTRA_START = "EXTRA_START";
    private static final String EXTRA_ADJUST_SEND_LOCATION_INTERVAL = "EXTRA_ADJUST_SEND_LOCATION_INTERVAL";
	private static final String EXTRA_UPDATE_PREFERENCES_AND_LOGIN_IF_NEEDED = "EXTRA_UPDATE_PREFERENCES_AND_LOGIN_IF_NEEDED";
	/**
	 * Used for both the fused request and the LocationAssistant interval.
	 */
	private static final int LOCATION_UPDATE_FASTEST_INTERVAL = 5000;
    private static final int LOCATION_UPDATE_INTERVAL = 5000;
	/**
	 * Delay between login retries, both while offline and after a failed login result.
	 */
	private static final int UPDATE_PREFERENCES_AND_LOGIN_INTERVAL = 10000; // 10 segundos
	//endregion

	//region new instances

	/**
	 * Inicia o serviço. Se o usuário está ou já esteve logado, não checa as preferências.
	 *
	 * @param forceUpdatePreferencesAndLoginIfNeeded
	 *            faz o serviço checar as preferências e autenticar o aplicativo no servidor
	 *            antes de iniciar o serviço de localização.
	 */
	public static void start(boolean forceUpdatePreferencesAndLoginIfNeeded, Context context) {
		// EXTRA_START makes onStartCommand call start(). If the service is already running, its
		// existing send loop is kept.
		Intent intent = new Intent(context, TaxifoneLocationService.class);
		intent.putExtra(EXTRA_START, true);
		intent.putExtra(EXTRA_UPDATE_PREFERENCES_AND_LOGIN_IF_NEEDED, forceUpdatePreferencesAndLoginIfNeeded);
		context.startService(intent);
	}

    /**
     * Altera o intervalo de envio de localização de acordo com o status.
     */
    public static void adjustLocationSendingInterval(Context context) {
        // Without EXTRA_START, start() is skipped; only the send loop is rescheduled with the
        // interval for the current status.
        Intent intent = new Intent(context, TaxifoneLocationService.class);
        intent.putExtra(EXTRA_ADJUST_SEND_LOCATION_INTERVAL, true);
        intent.putExtra(EXTRA_UPDATE_PREFERENCES_AND_LOGIN_IF_NEEDED, false);
        context.startService(intent);
    }
	//endregion

	//region binder methods
	@Override
	public IBinder onBind(Intent intent) {
		// The service is start-only; binding returns no interface.
		return null;
	}
	//endregion

	//region last location

    public static Location getLastLocation() {
	    return lastLocation;
    }

	private void setLastLocation(Location location, long locationTime) {
	    // A null fix is ignored so a missing cached fix never erases the stored one.
	    if (location == null) return;
		TaxifoneLocationService.lastLocation = location;
		TaxifoneLocationService.lastLocationTime = locationTime;
		TaxifoneLocationService.gotFirstLocation = true;

		// Also stores the fix in the application object for other readers.
		TaxifoneDriverApplication.setLastLocation(location);
	}
	//endregion

    public TaxifoneLocationService() {
		// The runnables and receiver are built in the constructor, so they exist before
		// onStartCommand posts or registers them.
		this.updatePreferencesAndLoginRunnable = new Runnable() {

			@Override
			public void run() {
				if (DeviceUtil.isNetworkConnectedOrConnecting(TaxifoneLocationService.this)) {
					Intent it = UpdatePreferencesAndLoginService.intent(false, false, TaxifoneLocationService.this);
					startService(it);
				} else {
					String text = "não há conexão com internet; tentando login novamente em " + UPDATE_PREFERENCES_AND_LOGIN_INTERVAL + " ms";
					Log.d(TAG, text);
					if (showDebugToast) {
						ToastUtil.showShortWithMainThread("Taxifone: " + text, TaxifoneLocationService.this);
					}
					// The offline retry only reposts the runnable; the receiver registered in
					// updatePreferencesAndLogin stays in place.
					handler.postDelayed(updatePreferencesAndLoginRunnable, UPDATE_PREFERENCES_AND_LOGIN_INTERVAL);
				}
			}
		};

		this.sendLocationRunnable = new Runnable() {

			@Override
			public void run() {
                sendLocation();

                // The interval is recomputed after every send, so a status change takes effect on
                // the next tick even without an adjust intent.
                int interval = getSendLocationInterval();
                handler.postDelayed(this, interval);
			}
		};

		this.messageJobReceiver = new MessageJobReceiver() {
			@Override
			public void onReceive(MessageJob messageJob) {
				// Other message job types reaching this receiver are ignored.
				if(messageJob instanceof LoginMessageJob) {
					MessageJobResult result = messageJob.getResult();
					// Only a successful login starts location updates. A request or response
					// failure shows a notification and retries after 10 s, the receiver staying
					// registered for the retry's result.
					if(result.isSucess()) {
						unregisterReceiver(messageJobReceiver);
						if (showDebugToast) {
							ToastUtil.showShortWithMainThread("Taxifone: autenticação realizada", TaxifoneLocationService.this);
						}
						setupGoogleApiClient();
					} else {
						if (result.isRequestFail()) {
							new NotificationService(TaxifoneLocationService.this)
									.showLoginErrorNotification(getString(R.string.message_send_generic_error));
							if (showDebugToast) {
								ToastUtil.showShortWithMainThread("Taxifone: não foi possível realizar autenticação.", TaxifoneLocationService.this);
							}
							handler.postDelayed(updatePreferencesAndLoginRunnable, UPDATE_PREFERENCES_AND_LOGIN_INTERVAL);
						} else if(result.isResponseFail()) {
							// On a response failure, the error text from the login response body
							// is shown in the notification.
							LoginResponseMessage loginResponseMessage = (LoginResponseMessage) result.getResponseMessage();
							new NotificationService(TaxifoneLocationService.this)
									.showLoginErrorNotification(loginResponseMessage.getBody().getResponseError());
							if (showDebugToast) {
								ToastUtil.showShortWithMainThread("Taxifone: não foi possível realizar autenticação.", TaxifoneLocationService.this);
							}
							handler.postDelayed(updatePreferencesAndLoginRunnable, UPDATE_PREFERENCES_AND_LOGIN_INTERVAL);
						}
					}
				}
			}
		};
	}
}
