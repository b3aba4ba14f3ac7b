/*
 * Shows an incoming job to the driver and waits for an answer until a timeout fires. The job comes
 * either as a serialized Job extra or as an identifier that is looked up in local storage together
 * with its passengers. setup() then chooses the accept/reject buttons or the yes/no buttons
 * depending on whether the job type is "OFERTA". It may also load a map page in a WebView, starts
 * a looping sound and arms a delayed timeout on a Handler. Each answer and the timeout stop the
 * sound and the timer; in most of these paths a message is then posted in a queued background
 * task, and the screen finishes when that task completes.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobLog;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.message.JobMessagePassenger;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.taximeter.Taximeter;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.SimpleTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * onBackPressed() is emptied, so this screen closes only through one of the answer buttons or the
 * timeout.
 */
public class NewJobMapActivity extends MessageAwareActivity {

	private static final String TAG = NewJobMapActivity.class.getSimpleName();

	/**
	 * setup() checks EXTRA_IN_QRU first, so when both extras are present the job stored under that
	 * identifier is used and EXTRA_IN_JOB is ignored.
	 */
	public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
	public static final String EXTRA_IN_JOB = "EXTRA_IN_JOB";
	public static final String EXTRA_IN_SHOW_MAP = "EXTRA_IN_SHOW_MAP";

	private Job job;
	private JobPassenger firstPassenger;
	private List<JobPassenger> jobPassengers;
	private Handler handler;
	private String mapKey;
	private AlertDialog rejectJobAlertDialog;
	/**
	 * Static so other code can ask through isOfferingNewJob() whether this screen is up; it is set
	 * at the end of setup() and cleared in onDestroy(), and as a single flag it is cleared by
	 * whichever instance is destroyed.
	 */
	private static boolean isOfferingNewJob;

	private View spacingView;
	private TextView titleTextView;
	private FrameLayout mapWebViewLayout;
	private WebView mapWebView;
	private LinearLayout detailsLayout;
	private TextView originTextView;
	private TextView timeAndDistanceTextView;
	private TextView paymentTypeTextView;
	private LinearLayout acceptRejectLayout;
	private LinearLayout yesNoLayout;
	private Button rejectButton;
	private Button acceptButton;

	private Button noButton;
	private Button yesButton;

	private JsInterface jsInterface;
	/**
	 * True when the job type equals "OFERTA"; it selects the yes/no buttons, the fixed ring with
	 * vibration, and a timeout that only closes the screen without posting anything.
	 */
	private boolean isJobOffer;

	/**
	 * Carries only the identifier, so setup() loads the job and its passengers from local storage.
	 */
	public static Intent intent(String jobQru, boolean showMap, Context context) {
		Intent i = new Intent(context, NewJobMapActivity.class);
		i.putExtra(EXTRA_IN_QRU, jobQru);
		i.putExtra(EXTRA_IN_SHOW_MAP, showMap);
		return i;
	}

	/**
	 * Carries the whole job as a Serializable, so setup() rebuilds the passengers from
	 * job.getPassengers() instead of reading them from storage.
	 */
	public static Intent intent(Job job, boolean showMap, Context context) {
		Intent i = new Intent(context, NewJobMapActivity.class);
		i.putExtra(EXTRA_IN_JOB, job);
		i.putExtra(EXTRA_IN_SHOW_MAP, showMap);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_job_map_activity);
		bindViews();
		setup(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending timeout so onJobTimeout() cannot run after the activity is gone, and
		// dismisses the dialog so its window does not outlive the activity.
		stopJobTimer();
		SoundService.stopPlaying(this);
		if (rejectJobAlertDialog != null && rejectJobAlertDialog.isShowing()) {
			rejectJobAlertDialog.dismiss();
		}
		isOfferingNewJob = false;
	}

	private void destroyMap(){
		Log.d(TAG, "NewJobMapActivity#destroyMap");
		try {
			mapWebViewLayout.removeView(mapWebView);
			mapWebView.removeAllViews();
			mapWebView.destroy();
			mapWebView = null;
		} catch (Exception e) {
			Log.e(TAG, "erro inesperado", e);
		}
	}

	private void bindViews() {
		spacingView = findViewById(R.id.spacingView);
		titleTextView = findViewById(R.id.titleTextView);
		mapWebViewLayout = findViewById(R.id.mapWebViewLayout);
		mapWebView = findViewById(R.id.mapWebView);
		detailsLayout = findViewById(R.id.detailsLayout);
		originTextView = findViewById(R.id.originTextView);
		timeAndDistanceTextView = findViewById(R.id.timeAndDistanceTextView);
		paymentTypeTextView = findViewById(R.id.paymentTypeTextView);
		acceptRejectLayout = findViewById(R.id.acceptRejectLayout);
		rejectButton = findViewById(R.id.rejectButton);
		acceptButton = findViewById(R.id.acceptButton);
		yesNoLayout = findViewById(R.id.yesNoLayout);
		noButton = findViewById(R.id.noButton);
		yesButton = findViewById(R.id.yesButton);
	}

	/**
	 * Returns early when there is no intent. When no job is found, it shows a toast and finishes
	 * before any listener, timer or sound is set up, so the static flag stays false.
	 */
	private void setup(Bundle savedInstanceState) {
		Intent i = getIntent();
		if (i == null) {
			return;
		}
		String jobQru = i.getStringExtra(EXTRA_IN_QRU);
		if (jobQru == null) {
			if (i.hasExtra(EXTRA_IN_JOB)) {
				job = (Job) i.getSerializableExtra(EXTRA_IN_JOB);
				jobPassengers = new ArrayList<>();
				for (JobMessagePassenger jobMessagePassenger : job.getPassengers()) {
					JobPassenger jobPassenger = new JobPassenger();
					JobPassenger.copyPassengerDataFromJobMessagePassenger(jobMessagePassenger, jobPassenger);
					jobPassengers.add(jobPassenger);
				}
				// Null when the job has no passengers; later code treats that case as having no
				// origin coordinates.
				firstPassenger = jobPassengers != null && jobPassengers.size() > 0 ? jobPassengers.get(0) : null;
			}
		} else {
			job = Job.findByQru(jobQru);
			jobPassengers = JobPassenger.findAllByQruOrderByPassengerId(jobQru);
			firstPassenger = jobPassengers != null && jobPassengers.size() > 0 ? jobPassengers.get(0) : null;
		}
		if (job == null) {
			Toast.makeText(this, "Solicitação não encontrada.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Deletes the stored log entries for this job's identifier each time the screen is set up.
		JobLog.deleteAllByQru(job.getQru());
		isJobOffer = "OFERTA".equals(job.getType());
		if (isJobOffer) {
			setTitle("Oferta de Corrida");
			acceptRejectLayout.setVisibility(View.GONE);
		} else {
			yesNoLayout.setVisibility(View.GONE);
		}
		// Falls back to a fixed title when the job title is null or empty.
		String title = StringUtil.isNullOrEmpty(job.getTitle()) ? "Nova Corrida" : job.getTitle();
		titleTextView.setText(title);
		// showMap() is not called here; the loaded page calls JsInterface.load(), which triggers
		// it. Without the map extra, the WebView and the details block are both hidden.
		if (i.getBooleanExtra(EXTRA_IN_SHOW_MAP, false)) {
			spacingView.setVisibility(View.GONE);
			mapKey = Preferences.getInstance(this).getMapKey();
			mapWebView.getSettings().setJavaScriptEnabled(true);
			jsInterface = new JsInterface();
			mapWebView.addJavascriptInterface(jsInterface, "jsInterface");
			mapWebView.loadUrl("file:///android_asset/job_map.html?mapKey=" + mapKey);
			timeAndDistanceTextView.setVisibility(View.GONE);
			if (firstPassenger == null || firstPassenger.getLatitudeOrigin() == null || firstPassenger.getLongitudeOrigin() == null) {
				originTextView.setVisibility(View.GONE);
				paymentTypeTextView.setVisibility(View.GONE);
			} else {
				originTextView.setText("Origem: " + firstPassenger.getAddressOrigin());
				// The ETA line becomes visible only when the job carries a non-empty label.
				if (!StringUtil.isNullOrEmpty(job.getEtaLabel())) {
					timeAndDistanceTextView.setText(job.getEtaLabel());
					timeAndDistanceTextView.setVisibility(View.VISIBLE);
				}
				paymentTypeTextView.setText("Pagamento: " + job.getPaymentType());
				// The payment line is filled in but hidden when the job does not allow showing
				// payment on an offer.
				if (!job.isShowPaymentOnJobOffer()) {
					paymentTypeTextView.setVisibility(View.GONE);
				}
			}
			originTextView.setVisibility(View.GONE);
		} else {
			mapWebView.setVisibility(View.GONE);
			detailsLayout.setVisibility(View.GONE);
		}

		rejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmRejectJob();
			}

		});

		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptJob();
			}

		});

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rejectJobOffer();
			}
		});

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptJobOffer();
			}
		});

		// The Handler is created on the main thread, so the timeout runnable runs there; it must
		// exist before startJobTimer() is called.
		handler = new Handler();
		startJobTimer();

		// An offer plays a fixed ring and vibrates for 1000 ms. Other jobs play the sound chosen
		// in the preferences, and the two calls pass opposite boolean flags.
		if (isJobOffer) {
			SoundService.playLooping(R.raw.ring_3, false, this);
			DeviceUtil.vibrate(this, 1000L);
		} else {
			SoundService.playLooping(Preferences.getInstance(this).getJobSoundResId(), true, this);
		}
		isOfferingNewJob = true;
	}

	private Runnable jobTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			onJobTimeout();
		}

	};

	/**
	 * Runs on the UI thread after the page reports that it has loaded. Missing coordinates are
	 * concatenated as the literal null; for example, with no driver fix and an origin of 1.5, 2.5,
	 * the script is showMap(null, null, 1.5, 2.5).
	 */
	private void showMap() {
		Location location = TaxifoneDriverApplication.getLastLocation();
		Double latitudeDriver = null;
		Double longitudeDriver = null;
		// Gives up only when neither point exists: no driver location and no complete origin for
		// the first passenger.
		if (location == null && (firstPassenger == null || firstPassenger.getLatitudeOrigin() == null || firstPassenger.getLongitudeOrigin() == null)) {
			Toast.makeText(this, "Não há coordenadas para exibir mapa.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (location != null) {
			latitudeDriver = location.getLatitude();
			longitudeDriver = location.getLongitude();
		}
		Double latitudeOrigin = firstPassenger == null ? null : firstPassenger.getLatitudeOrigin();
		Double longitudeOrigin = firstPassenger == null ? null : firstPassenger.getLongitudeOrigin();
		String js = "showMap(" + latitudeDriver + ", " + longitudeDriver + ", " + latitudeOrigin + ", " + longitudeOrigin + ")";
		Log.d(TAG, "executando js: " + js);
		mapWebView.loadUrl("javascript:" + js);
	}

	/**
	 * The dialog is kept in a field so onDestroy() can dismiss it. It cannot be cancelled, so only
	 * yes or no closes it, and only yes goes on to rejectJob().
	 */
	private void confirmRejectJob() {
		rejectJobAlertDialog = new AlertDialog.Builder(NewJobMapActivity.this)
				.setTitle(R.string.attention)
				.setMessage("Confirma a rejeição da solicitação?")
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						rejectJob();
					}

				})
				.setNegativeButton(android.R.string.no, null)
				.create();
		rejectJobAlertDialog.show();
	}

	/**
	 * Stops the sound and the timer before the request so the timeout cannot fire while it is in
	 * flight. The screen finishes whether or not the request succeeds, but the status is saved
	 * locally only on success.
	 */
	private void rejectJob() {
		SoundService.stopPlaying(this);
		stopJobTimer();
		TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {

			@Override
			public RemoteServiceResponse doInBackgroundOverride() {
				return RemoteService.postMessage(new MessageBuilder(activity).createJobUpdateMessage(job.getQru(), "Rejeitada"), activity);
			}

			@Override
			public void onCompleteOverride(RemoteServiceResponse response) {
				if (response.isSuccess()) {
					job.setStatus("Rejeitada");
					job.save();
					finish();
				} else {
					finish();
					Toast.makeText(NewJobMapActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
				}
			}

		}, Preferences.getInstance().getHttpTotalTimeout());
	}

	/**
	 * Declining an offer posts nothing; it only silences the alerts, cancels the timeout and
	 * closes the screen.
	 */
	private void rejectJobOffer() {
		SoundService.stopPlaying(this);
		stopJobTimer();
		finish();
	}

	/**
	 * On success, the background step saves the status, clears the taximeter and changes the
	 * driver status to "EM CORRIDA". The completion step then closes this screen and opens
	 * JobActivity for the same job. Any exception is logged and reported, and the background step
	 * returns false.
	 */
	private void acceptJob() {
		try {
			SoundService.stopPlaying(this);
			stopJobTimer();
			TaskExecutor.getInstance().queue(new ProgressDialogTask<Boolean>(this, "Carregando...") {

				@Override
				public Boolean doInBackgroundOverride() {
					try {
						RemoteServiceResponse response = RemoteService.postMessage(new MessageBuilder(activity).createJobUpdateMessage(job.getQru(), "Aceita"), activity);
						if (response.isSuccess()) {
							job.setStatus("Aceita");
							job.save();
							Taximeter.clearTaximeter(activity);
							TaxifoneDriverStatus.change("EM CORRIDA", job.getQru(), NewJobMapActivity.this);
							return true;
						} else {
							return false;
						}
					} catch (Exception e) {
						Log.e(TAG, "erro inesperado", e);
						TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar corrida", e));
						return false;
					}
				}

				@Override
				public void onCompleteOverride(Boolean success) {
					try {
						// success can be null, and null counts as a failure.
						if (success != null && success) {
							finish();
							NewJobMapActivity.this.startActivity(JobActivity.intent(job.getQru(), NewJobMapActivity.this));
						} else {
							finish();
							Toast.makeText(NewJobMapActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e(TAG, "erro inesperado", e);
						TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar corrida", e));
					}
				}

			}, Preferences.getInstance().getHttpTotalTimeout());
		} catch (Exception e) {
			Log.e(TAG, "erro inesperado", e);
			TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar corrida", e));
		}
	}

	/**
	 * Posts a selection message for the job rather than an accept update. A failed or null
	 * response shows a toast but leaves the screen open, with the sound and timer already stopped,
	 * so yes or no can be tapped again.
	 */
	private void acceptJobOffer() {
		try {
			SoundService.stopPlaying(this);
			stopJobTimer();
			TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {

				@Override
				public RemoteServiceResponse doInBackgroundOverride() {
					try {
						return RemoteService.postMessage(new MessageBuilder(activity).createSelectPendencyMessage(job.getQru()), activity);
					} catch (Exception e) {
						Log.e(TAG, "erro inesperado", e);
						TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar oferta de corrida", e));
						return null;
					}
				}

				@Override
				public void onCompleteOverride(RemoteServiceResponse response) {
					try {
						if (response != null && response.isSuccess()) {
							finish();
						} else {
							Toast.makeText(NewJobMapActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e(TAG, "erro inesperado", e);
						TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar oferta de corrida", e));
					}
				}

			}, Preferences.getInstance().getHttpTotalTimeout());
		} catch (Exception e) {
			Log.e(TAG, "erro inesperado", e);
			TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar oferta de corrida", e));
		}
	}

	/**
	 * The preference is given in seconds and postDelayed takes milliseconds, so a value of 30
	 * becomes a 30000 ms delay.
	 */
	private void startJobTimer() {
		handler.postDelayed(jobTimeoutRunnable, Preferences.getInstance(this).getJobTimeoutSecs() * 1000);
	}

	/**
	 * handler is still null when setup() returned before creating it, and the catch absorbs that
	 * case when onDestroy() calls this method.
	 */
	private void stopJobTimer() {
		try {
			handler.removeCallbacks(jobTimeoutRunnable);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Left empty so the back key cannot dismiss a job that has not been answered or timed out.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * An offer simply closes. Other jobs report that there was no answer, along with the volume
	 * percent from DeviceUtil.getCurrentVolumePercent(5, ...); the "Sem Resposta" status is saved
	 * only when the server accepts the report, and the screen closes either way.
	 */
	private void onJobTimeout() {
		SoundService.stopPlaying(this);
		if (isJobOffer) {
			finish();
		} else {
			TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {

				@Override
				public RemoteServiceResponse doInBackgroundOverride() {
					return RemoteService.postMessage(new MessageBuilder(activity).createJobUpdateMessageNoAnswer(job.getQru(), DeviceUtil.getCurrentVolumePercent(5, NewJobMapActivity.this)),
							activity);
				}

				@Override
				public void onCompleteOverride(RemoteServiceResponse response) {
					if (response.isSuccess()) {
						job.setStatus("Sem Resposta");
						job.save();
						finish();
					} else {
						Toast.makeText(NewJobMapActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
						finish();
					}
				}

			}, Preferences.getInstance().getHttpTotalTimeout());
		}
	}

	public static boolean isOfferingNewJob() {
		return isOfferingNewJob;
	}

	/**
	 * Its methods are called by the page on a WebView background thread, not the UI thread, so
	 * load() moves to the UI thread before touching the WebView, while keyError() only queues a
	 * task.
	 */
	class JsInterface {

		@JavascriptInterface
		public void load() {
			NewJobMapActivity.this.runOnUiThread(() -> showMap());
		}

		@JavascriptInterface
		public void keyError() {
			sendApiErroMessage();
		}
	}

	/**
	 * Reports a map API error together with the map key in use; the result is ignored, and no
	 * progress dialog is shown because SimpleTask is used.
	 */
	private void sendApiErroMessage() {
		TaskExecutor.getInstance().queue(new SimpleTask<RemoteServiceResponse>(this) {

			@Override
			public RemoteServiceResponse doInBackgroundOverride() {
				return RemoteService.postMessage(new MessageBuilder(activity).createApiErrorMessage("google_maps", mapKey), activity);
			}

			@Override
			public void onCompleteOverride(RemoteServiceResponse response) {

			}

		}, Preferences.getInstance().getHttpTotalTimeout());
	}
}
