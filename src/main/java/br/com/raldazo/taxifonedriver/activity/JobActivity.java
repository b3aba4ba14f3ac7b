/*
 * Shows one job, loaded by its qru from local storage, and walks the driver through its statuses:
 * forecast, arrival at the origin, trip start, per-passenger embark and drop-off, and finish. Each
 * action posts a status message through RemoteService on the TaskExecutor queue. Only on success
 * does it update and save the local Job and JobPassenger records and call showJob, which rebuilds
 * every view from the job status and the selected passenger tab. When the job's taximeter is
 * active and configured, a TaximeterService is started and bound while the activity is started,
 * and its cost feeds the header price. Finishing chains optional km and price dialogs, a
 * payment-specific confirmation screen and a finish message, then waits up to 30 seconds for a
 * JobUpdateMessage that closes the job or re-enables the finish button.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.androidservice.TaximeterService;
import br.com.raldazo.taxifonedriver.asynctask.FtpImageUploadAsyncTask;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.event.LocationAvailabilityEvent;
import br.com.raldazo.taxifonedriver.feature.taximeterdetails.TaximeterDetailsActivity;
import br.com.raldazo.taxifonedriver.fragment.JobPassengerFragment;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.JobService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.taximeter.Taximeter;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterListener;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.BrazilUtils;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.DoubleUtil;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;
import br.com.raldazo.taxifonedriver.util.LongUtil;
import br.com.raldazo.taxifonedriver.util.MathUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.UIUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Server messages arrive through the onMessage override of MessageAwareActivity, and location
 * availability through a sticky EventBus subscriber. The job, its passengers and the taximeter
 * binding are held in fields, and showJob turns them into views.
 */
public class JobActivity extends MessageAwareActivity {

    private static final String TAG = JobActivity.class.getSimpleName();

    /**
     * Sentinel entry appended to the base-message list. Choosing it dials the first passenger
     * instead of sending anything, and the click handler recognises it by exact string equality,
     * so the text must stay unique within that list.
     */
    private static final String CALL_PASSENGER_MESSAGE_TO_BASE = "LIGAR PARA PASSAGEIRO";
    /**
     * Permission request codes that let onRequestPermissionsResult resume the phone call or the
     * camera capture once the user grants access. They come back through a different callback than
     * the activity request codes further down, so sharing the values 1 and 2 causes no clash.
     */
    private static final int PERMISSION_REQUEST_CALL_PASSENGER = 1;
    private static final int PERMISSION_REQUEST_SCAN_VOUCHER = 2;

    /**
     * Required extra: if it is missing, or no stored Job matches its value, setup shows a toast
     * and closes the activity.
     */
    public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
    public static final String EXTRA_IN_USER_MESSAGE = "EXTRA_IN_USER_MESSAGE";
    public static final String EXTRA_IN_SOUND_RES_ID = "EXTRA_IN_SOUND_RES_ID";
    /**
     * Optional serialized JobUpdateMessage that setup replays through onMessage before the first
     * render; the intent builders in this class never set it.
     */
    public static final String EXTRA_IN_JOB_UPDATE_MESSAGE = "EXTRA_IN_JOB_UPDATE_MESSAGE";

    private LinearLayout jobCanceledMessageLinearLayout;
    private TextView jobCanceledTextView;
    private LinearLayout taximeterPriceLayout;
    private TextView taximeterPriceLabelTextView;
    private TextView taximeterPriceTextView;
    private TextView paymentTypeTextView;
    private LinearLayout clientLayout;
    private TextView clientTextView;
    private LinearLayout passengerLayout;
    private TextView passengerTextView;
    private LinearLayout originLayout;
    private TextView originTextView;
    private LinearLayout destinationLayout;
    private TextView destinationTextView;
    private LinearLayout referenceLayout;
    private TextView referenceTextView;
    private LinearLayout multiplePassengerLayout;
    private TabLayout passengersTabLayout;
    private ViewPager passengersViewPager;
    private LinearLayout observationLayout;
    private TextView observationTextView;
    private LinearLayout voucherLayout;
    private TextView voucherTitleTextView;
    private TextView voucherValueTextView;
    private ImageButton scanVoucherButton;
    private LinearLayout kmStartLayout;
    private TextView kmStartTextView;
    private LinearLayout kmEndLayout;
    private TextView kmEndTextView;
    private LinearLayout kmTotalLayout;
    private TextView kmTotalTextView;
    private LinearLayout priceLayout;
    private TextView priceTextView;
    private LinearLayout discountLayout;
    private TextView discountTextView;
    private LinearLayout paymentField1Layout;
    private TextView paymentField1LabelTextView;
    private TextView paymentField1TextView;
    private LinearLayout paymentField2Layout;
    private TextView paymentField2LabelTextView;
    private TextView paymentField2TextView;
    private LinearLayout paymentField3Layout;
    private TextView paymentField3LabelTextView;
    private TextView paymentField3TextView;
    private LinearLayout totalPriceLayout;
    private TextView totalPriceTextView;
    private LinearLayout jobStartLayout;
    private TextView jobStartTextView;
    private LinearLayout jobEndLayout;
    private TextView jobEndTextView;
    private LinearLayout statusLayout;
    private TextView statusTextView;
    private Button sendMessageToBaseButton;
    private Button forecastButton;
    private Button startTripButton;
    private Button navigateToOriginButton;
    private Button navigateToDestinationButton;
    private Button atOriginButton;
    private Button finishButton;
    private Button embarkButton;
    private Button disembarkButton;
    private Button closeButton;
    private TextView warningMessageTextView;

    /**
     * Current job record. It is replaced by a fresh Job.findByQru result after a confirmation
     * screen returns and whenever a matching status message arrives, so code must not keep an
     * older reference across those points.
     */
    private Job job;
    /**
     * Passengers ordered by passenger id. The list index equals the tab position, which is how
     * getCurrentPassenger and the pager adapter map tabs to passengers.
     */
    private List<JobPassenger> jobPassengers;
    /**
     * Passenger at index 0. The header fields, the destination rules and the call-passenger option
     * always read from it, whichever tab is selected.
     */
    private JobPassenger firstPassenger;
    private SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Selected tab index, changed only by the tab listener. It starts at 0 and is used to index
     * jobPassengers only when there is more than one passenger.
     */
    private int currentPassengerTab;
    /**
     * Set only at the very end of a successful setup. Until then showJob returns immediately, so
     * onStart cannot render a job that failed to load.
     */
    private boolean setupDone;
    /**
     * Computed once in setup from the loaded status. A status that changes later, for example to
     * Finalizada through a server message, is rendered by the editable branch of showJob, which
     * has its own Finalizada case.
     */
    private boolean isReadOnly;
    /**
     * Created in setup on the UI thread, so the finish-timeout runnable runs on the main thread.
     */
    private Handler handler;
    /**
     * Kept as a single instance because removeCallbacks matches by reference; a fresh lambda per
     * call could never be cancelled.
     */
    private Runnable timeoutRunnable = () -> onJobFinishTimeout();
    /**
     * Released and cleared in onPause, so no player outlives the visible screen.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Activity result codes for startActivityForResult: every finish-confirmation screen returns
     * on code 0, and the camera capture returns on code 2.
     */
    private static final int REQUEST_CODE_CONFIRM_FINISH = 0;
    private static final int REQUEST_CODE_GET_CARD_DATA = 1;
    private static final int REQUEST_CODE_SCAN_VOUCHER = 2;
    /**
     * Absolute path of the temp file the camera writes into. scanVoucher sets it before launching
     * the camera, and it is read when the capture result comes back.
     */
    private String voucherPhotoPath;

    /**
     * How long, in milliseconds (30 s), the screen waits for the server's finish verdict before
     * re-enabling the finish button.
     */
    private static final long JOB_FINISH_TIMEOUT_MILIS = 30000;

    /**
     * Non-null only after onServiceConnected; callers check isTaximeterServiceBound before
     * touching it.
     */
    private TaximeterService taximeterService;
    private boolean isTaximeterServiceBound;
    /**
     * Bind callback for the local TaximeterService. On connect it installs a listener that mirrors
     * the live cost into the header and, for a job already in Iniciada, starts the taximeter job.
     */
    private ServiceConnection taximeterServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service runs in this process and hands back its LocalBinder.
            TaximeterService.LocalBinder binder = (TaximeterService.LocalBinder) service;
            taximeterService = binder.getService();
            isTaximeterServiceBound = true;
            taximeterService.setExternalTaximeterListener(new TaximeterListener() {
                @Override
                public void onTaximeterUpdate(TaximeterJobData taximeterJobData) {
                    // Each taximeter update pushes the rounded total cost into the header, where
                    // the discount and the minimum-price rule are applied.
                    updateTaximeterPrice(taximeterJobData.getTotalCostRounded());
                }

                @Override
                public void failOnStart(ConnectionResult connectionResult) {

                }

                @Override
                public void readyToStart() {

                }
            });
            Taximeter taximeter = taximeterService.getTaximeter();
            // Before the taximeter exists the fallback is 0.0; updateTaximeterPrice still prefers
            // a saved snapshot when one exists.
            double currentPrice = taximeter != null ? taximeter.getCurrentCost() : 0.0;
            updateTaximeterPrice(currentPrice);
            // For a job whose status is already Iniciada, every bind calls startTaximeterJob with
            // the current config, so the meter is running whenever this screen shows the trip.
            if (job.getStatus().equals("Iniciada")) {
                startTaximeterJob();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only reached when the service dies unexpectedly. Clearing the flag makes startTrip
            // ask the driver to wait, and makes finishJob skip the taximeter calls.
            isTaximeterServiceBound = false;
        }
    };

    /**
     * Intent that opens a job by qru with no alert message and no sound.
     */
    public static Intent intent(String qru, Context context) {

        return intent(qru, null, null, context);
    }

    /**
     * Extras are added only when non-null, so the hasExtra checks in setup tell whether a message
     * or a sound was supplied.
     */
    public static Intent intent(String qru, String userMessage, Integer soundResId, Context context) {

        Intent intent = new Intent(context, JobActivity.class);
        intent.putExtra(JobActivity.EXTRA_IN_QRU, qru);
        if (!(userMessage == null)) {
            intent.putExtra(JobActivity.EXTRA_IN_USER_MESSAGE, userMessage);
        }
        if (!(soundResId == null)) {
            intent.putExtra(JobActivity.EXTRA_IN_SOUND_RES_ID, soundResId);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be inflated before bindViews looks up the views, and bindViews must run
        // before setup attaches listeners to them.
        setContentView(R.layout.job_activity_2);

        bindViews();
        setup(savedInstanceState);
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Re-renders every time the screen returns to the foreground, for example after a
        // confirmation screen or the taximeter details screen; any failure closes the activity.
        try {
            showJob();
        } catch (Exception e) {
            Toast.makeText(this, "N\u00e3o foi poss\u00edvel exibir corrida.", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "erro inesperado", e);
            finish();
        }

        // Calling startService before bindService makes the taximeter a started service, so it
        // keeps running after onStop unbinds. The binding lasts only while this screen is started.
        if (isTaximeterActiveAndValid()) {
            Intent intentTaximeterService = new Intent(this, TaximeterService.class);
            startService(intentTaximeterService);
            bindService(intentTaximeterService, taximeterServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Unbinding a connection that is not bound throws, hence the flag check and reset.
        if (isTaximeterServiceBound) {
            unbindService(taximeterServiceConnection);
            isTaximeterServiceBound = false;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Releasing in onPause frees the player as soon as the screen is covered, not only when it
        // stops.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sticky subscription: the last posted LocationAvailabilityEvent is delivered as soon as this
     * subscriber is registered, so the warning reflects the current state right away.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LocationAvailabilityEvent event) {

        if (event.isLocationAvailable()) {
            warningMessageTextView.setVisibility(View.GONE);
        } else {
            // Milliseconds are truncated to whole seconds, e.g. 45900 ms is shown as 45.
            int secondsWithoutLocation = (int) (event.getMilisWithoutLocation() / 1000L);
            warningMessageTextView.setText(String.format("Sem localiza\u00e7\u00e3o h\u00e1 %d segundos.", secondsWithoutLocation));
            warningMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    private void finishJobNotFound() {

        Toast.makeText(this, "Corrida não encontrada.", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Looks up every view of job_activity_2 once; all later code works through these fields.
     */
    private void bindViews() {

        jobCanceledMessageLinearLayout = findViewById(R.id.jobCanceledMessageLinearLayout);
        jobCanceledTextView = findViewById(R.id.jobCanceledTextView);
        taximeterPriceLayout = findViewById(R.id.taximeterPriceLayout);
        taximeterPriceLabelTextView = findViewById(R.id.taximeterPriceLabelTextView);
        taximeterPriceTextView = findViewById(R.id.taximeterPriceTextView);
        paymentTypeTextView = findViewById(R.id.paymentTypeTextView);
        clientLayout = findViewById(R.id.clientLayout);
        clientTextView = findViewById(R.id.clientTextView);
        passengerLayout = findViewById(R.id.passengerLayout);
        passengerTextView = findViewById(R.id.passengerTextView);
        originLayout = findViewById(R.id.originLayout);
        originTextView = findViewById(R.id.originTextView);
        destinationLayout = findViewById(R.id.destinationLayout);
        destinationTextView = findViewById(R.id.destinationTextView);
        referenceLayout = findViewById(R.id.referenceLayout);
        referenceTextView = findViewById(R.id.referenceTextView);
        multiplePassengerLayout = findViewById(R.id.multiplePassengerLayout);
        passengersTabLayout = findViewById(R.id.passengersTabLayout);
        passengersViewPager = findViewById(R.id.viewPager);
        observationLayout = findViewById(R.id.observationLayout);
        observationTextView = findViewById(R.id.observationTextView);
        voucherLayout = findViewById(R.id.voucherLayout);
        voucherTitleTextView = findViewById(R.id.voucherTitleTextView);
        voucherValueTextView = findViewById(R.id.voucherValueTextView);
        scanVoucherButton = findViewById(R.id.scanVoucherButton);
        kmStartLayout = findViewById(R.id.kmStartLayout);
        kmStartTextView = findViewById(R.id.kmStartTextView);
        kmEndLayout = findViewById(R.id.kmEndLayout);
        kmEndTextView = findViewById(R.id.kmEndTextView);
        kmTotalLayout = findViewById(R.id.kmTotalLayout);
        kmTotalTextView = findViewById(R.id.kmTotalTextView);
        priceLayout = findViewById(R.id.priceLayout);
        priceTextView = findViewById(R.id.priceTextView);
        discountLayout = findViewById(R.id.discountLayout);
        discountTextView = findViewById(R.id.discountTextView);
        paymentField1Layout = findViewById(R.id.paymentField1Layout);
        paymentField1LabelTextView = findViewById(R.id.paymentField1LabelTextView);
        paymentField1TextView = findViewById(R.id.paymentField1TextView);
        paymentField2Layout = findViewById(R.id.paymentField2Layout);
        paymentField2LabelTextView = findViewById(R.id.paymentField2LabelTextView);
        paymentField2TextView = findViewById(R.id.paymentField2TextView);
        paymentField3Layout = findViewById(R.id.paymentField3Layout);
        paymentField3LabelTextView = findViewById(R.id.paymentField3LabelTextView);
        paymentField3TextView = findViewById(R.id.paymentField3TextView);
        totalPriceLayout = findViewById(R.id.totalPriceLayout);
        totalPriceTextView = findViewById(R.id.totalPriceTextView);
        jobStartLayout = findViewById(R.id.jobStartLayout);
        jobStartTextView = findViewById(R.id.jobStartTextView);
        jobEndLayout = findViewById(R.id.jobEndLayout);
        jobEndTextView = findViewById(R.id.jobEndTextView);
        statusLayout = findViewById(R.id.statusLayout);
        statusTextView = findViewById(R.id.statusTextView);
        sendMessageToBaseButton = findViewById(R.id.sendMessageToBaseButton);
        forecastButton = findViewById(R.id.forecastButton);
        startTripButton = findViewById(R.id.startTripButton);
        navigateToOriginButton = findViewById(R.id.navigateToOriginButton);
        navigateToDestinationButton = findViewById(R.id.navigateToDestinationButton);
        atOriginButton = findViewById(R.id.atOriginButton);
        finishButton = findViewById(R.id.finishButton);
        embarkButton = findViewById(R.id.embarkButton);
        disembarkButton = findViewById(R.id.disembarkButton);
        closeButton = findViewById(R.id.closeButton);
        warningMessageTextView = findViewById(R.id.warningMessageTextView);
    }

    /**
     * Wires the listeners, loads the job and its passengers, builds the passenger tabs and shows
     * any startup alert. Any missing record or exception ends in finish().
     */
    private void setup(Bundle savedInstanceState) {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Created on the UI thread, so it posts to the main looper.
        handler = new Handler();
        taximeterPriceLayout.setOnClickListener(v -> {
            startActivity(new Intent(this, TaximeterDetailsActivity.class));
        });
        sendMessageToBaseButton.setOnClickListener(v -> {
            showSendMessageToBaseDialog();
        });
        forecastButton.setOnClickListener(v -> {
            onForecastButtonClick();
        });
        startTripButton.setOnClickListener(v -> {
            onStartTripButtonClick();
        });
        navigateToOriginButton.setOnClickListener(v -> {
            // The preference may be null, in which case navigateTo asks the driver to pick an app.
            String navigationApp = Preferences.getInstance(this).getString("navigationAppPref");
            navigateToOrigin(navigationApp);
        });
        navigateToDestinationButton.setOnClickListener(v -> {
            String navigationApp = Preferences.getInstance(this).getString("navigationAppPref");
            navigateToDestination(navigationApp);
        });
        atOriginButton.setOnClickListener(v -> {
            onAtOriginButtonClick();
        });
        finishButton.setOnClickListener(v -> {
            startFinishJobProcess();
        });
        embarkButton.setOnClickListener(v -> {
            onEmbarkButtonClick();
        });
        disembarkButton.setOnClickListener(v -> {
            onDisembarkButtonClick();
        });
        closeButton.setOnClickListener(v -> {
            finish();
        });

        warningMessageTextView.setVisibility(View.GONE);

        scanVoucherButton.setOnClickListener(v -> scanVoucher());

        try {
            Intent intent = getIntent();

            if (intent == null) {
                finishJobNotFound();
                return;
            }

            // Each early return leaves setupDone false, so showJob stays a no-op while the
            // activity finishes.
            String qru = intent.getStringExtra(EXTRA_IN_QRU);

            if (qru == null) {
                finishJobNotFound();
                return;
            }

            job = Job.findByQru(qru);

            if (job == null) {
                finishJobNotFound();
                return;
            }

            // Statuses that only show a summary: no action buttons, with the history rows visible.
            isReadOnly = job.getStatus().equals("Recebida") ||
                    job.getStatus().equals("Finalizada") ||
                    job.getStatus().equals("Sem Resposta") ||
                    job.getStatus().equals("Rejeitada");
            jobPassengers = JobPassenger.findAllByQruOrderByPassengerId(job.getQru());
            // Null when the query returns null or an empty list; a job without passengers cannot
            // be shown.
            firstPassenger = jobPassengers != null && jobPassengers.size() > 0 ? jobPassengers.get(0) : null;

            if (firstPassenger == null) {
                Toast.makeText(this, "Passageiro não encontrado.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // The adapter must be set before setupWithViewPager, which creates one tab per page
            // title.
            sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            passengersViewPager.setAdapter(sectionsPagerAdapter);
            // Changing tab refreshes that passenger's fragment and re-renders the job, because the
            // navigation and embark buttons depend on getCurrentPassenger.
            passengersTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    currentPassengerTab = tab.getPosition();
                    showCurrentPassenger();
                    showJob();
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) { }
                @Override
                public void onTabReselected(TabLayout.Tab tab) { }
            });
            passengersTabLayout.setupWithViewPager(passengersViewPager);
            // Replayed before setupDone is true, so any showJob reached through the handlers
            // returns early; the job reload and any dialogs still happen.
            if (intent.hasExtra(EXTRA_IN_JOB_UPDATE_MESSAGE)) {
                onMessage((JobUpdateMessage) intent.getSerializableExtra(EXTRA_IN_JOB_UPDATE_MESSAGE));
            }
            setTitle(job.getQruMessage());
            // showJob returns here because setupDone is not yet set; the first full render happens
            // in onStart.
            showJob();

            // Startup alert. A sound is only played together with an alert message.
            if (intent.hasExtra(EXTRA_IN_USER_MESSAGE)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.attention)
                        .setMessage(intent.getStringExtra(EXTRA_IN_USER_MESSAGE))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();

                if (intent.hasExtra(EXTRA_IN_SOUND_RES_ID)) {
                    // 0 is the default for a missing int extra and is treated as no sound.
                    Integer soundResId = intent.getIntExtra(EXTRA_IN_SOUND_RES_ID, 0);
                    if (soundResId != 0) {
                        SoundService.play(soundResId, this);
                    }
                }
            }

            setupDone = true;
        } catch (Exception e) {
            Toast.makeText(this, "N\u00e3o foi poss\u00edvel exibir corrida.", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "erro inesperado", e);
            finish();
        }
    }

    /**
     * The header price prefers the saved cost snapshot over the live value, so the price frozen by
     * the finish dialog stays on screen. The discounted price is then checked against the job
     * minimum; e.g. 18.00 against a 20.00 minimum is shown in red as the minimum.
     */
    private void updateTaximeterPrice(double currentPrice) {

        Double taximeterPrice = Taximeter.getTotalCostSnapshot(this);
        if (taximeterPrice == null) {
            taximeterPrice = currentPrice;
        }
        double finalRidePrice = JobService.calculatePriceWithDiscount(job, taximeterPrice);
        int priceColor = AppThemeService.isAppThemeLight(this) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorWarningLight);
        setPriceTextAndColor(taximeterPriceTextView, finalRidePrice, JobService.getMinPrice(job, finalRidePrice), true, priceColor);
    }

    /**
     * Per-tab buttons for multi-passenger trips. When exactly one passenger is not yet dropped
     * off, only that passenger's tab shows a button: embark if not yet aboard, otherwise finish.
     * With two or more left, each tab offers embark or, once aboard and not yet dropped off,
     * disembark; no tab offers finish.
     */
    private void showCurrentPassengerButtons() {

        JobPassenger passenger = jobPassengers.get(currentPassengerTab);
        List<JobPassenger> passengersToDisembark = passengersToDisembark();
        embarkButton.setVisibility(View.GONE);
        disembarkButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
        // Example: with three passengers where A and B are dropped off, the list is [C]. C's tab
        // shows finish once C has embarked, and A's and B's tabs show nothing.
        if (passengersToDisembark.size() == 1) {
            // Relies on JobPassenger.equals; both values come from jobPassengers, so the same
            // instances are compared.
            if (passenger.equals(passengersToDisembark.get(0))) {
                if (passenger.getEmbarkedAt() == null) {
                    embarkButton.setVisibility(View.VISIBLE);
                } else {
                    finishButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (passenger.getEmbarkedAt() == null) {
                embarkButton.setVisibility(View.VISIBLE);
            } else {
                if (passenger.getDisembarkedAt() == null) {
                    disembarkButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Rebuilds texts and visibility from the job status, isReadOnly and the selected passenger. It
     * is called again after every saved change, tab switch and server message.
     */
    private void showJob() {

        if (!setupDone) {
            return;
        }

        int priceColor = AppThemeService.isAppThemeLight(this) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorWarningLight);
        taximeterPriceLabelTextView.setTextColor(priceColor);
        // Initial taximeter panel visibility. Most status branches below override it; the Iniciada
        // branch only sets it visible and otherwise keeps this value.
        taximeterPriceLayout.setVisibility(job.isFlagTaximeterActive() && job.isShowJobTaximeter() ? View.VISIBLE : View.GONE);
        paymentTypeTextView.setText(StringUtil.notEmptyOrElse(job.getPaymentType(), ""));
        clientTextView.setText(job.getClient());
        // Header fields always come from the first passenger, not the selected tab; per-passenger
        // details live in the pager fragments.
        passengerTextView.setText(StringUtil.notEmptyOrElse(firstPassenger.getName(), ""));
        originTextView.setText(StringUtil.notEmptyOrElse(firstPassenger.getAddressOrigin(), ""));
        referenceTextView.setText(StringUtil.notEmptyOrElse(firstPassenger.getAddressOriginReference(), ""));
        destinationTextView.setText(StringUtil.notEmptyOrElse(firstPassenger.getAddressDestination(), ""));
        // One passenger gets the simple passenger row; several passengers get the tabs and pager
        // instead.
        if (jobPassengers.size() == 1) {
            passengerLayout.setVisibility(View.VISIBLE);
            multiplePassengerLayout.setVisibility(View.GONE);
            passengersTabLayout.setVisibility(View.GONE);
            passengersViewPager.setVisibility(View.GONE);
        } else {
            passengerLayout.setVisibility(View.GONE);
            multiplePassengerLayout.setVisibility(View.VISIBLE);
            passengersTabLayout.setVisibility(View.VISIBLE);
            passengersViewPager.setVisibility(View.VISIBLE);
        }
        // Cleared on every render; only the Iniciada branch with several passengers turns them
        // back on, through showCurrentPassengerButtons.
        embarkButton.setVisibility(View.GONE);
        disembarkButton.setVisibility(View.GONE);
        observationTextView.setText(StringUtil.notEmptyOrElse(job.getObservation(), ""));
        voucherTitleTextView.setText(Preferences.getInstance(this).getVoucherLabel());
        voucherValueTextView.setText(job.getVoucher());
        // Odometer texts are blanked here; the start and end rows are hidden in both the read-only
        // and the editable branch.
        kmStartTextView.setText("");
        kmEndTextView.setText("");
        kmTotalTextView.setText("");

        boolean hasField1 = false;
        boolean hasField2 = false;
        boolean hasField3 = false;
        boolean hasDiscount = false;

        // Extra fee rows: a null or zero price hides the row; otherwise the label falls back to
        // Campo N when the fee is unnamed.
        if (job.getPaymentField1Price() == null || job.getPaymentField1Price() == 0.0) {
            paymentField1Layout.setVisibility(View.GONE);
        } else {
            hasField1 = true;
            String field1Name = LangUtil.valueOrElse(job.getPaymentField1(), "Campo 1");
            paymentField1LabelTextView.setText(field1Name + ":");
            // Formatted with the device default locale, e.g. 12.5 gives R$ 12,50 on a pt-BR
            // device.
            paymentField1TextView.setText(String.format("R$ %.2f", job.getPaymentField1Price()));
        }

        if (job.getPaymentField2Price() == null || job.getPaymentField2Price() == 0.0) {
            paymentField2Layout.setVisibility(View.GONE);
        } else {
            hasField2 = true;
            String field2Name = LangUtil.valueOrElse(job.getPaymentField2(), "Campo 2");
            paymentField2LabelTextView.setText(field2Name + ":");
            paymentField2TextView.setText(String.format("R$ %.2f", job.getPaymentField2Price()));
        }

        if (job.getPaymentField3Price() == null || job.getPaymentField3Price() == 0.0) {
            paymentField3Layout.setVisibility(View.GONE);
        } else {
            hasField3 = true;
            String field3Name = LangUtil.valueOrElse(job.getPaymentField3(), "Campo 3");
            paymentField3LabelTextView.setText(field3Name + ":");
            paymentField3TextView.setText(String.format("R$ %.2f", job.getPaymentField3Price()));
        }

        // The percent discount takes precedence: with 10% and R$ 5 both set, only 10.00% is shown.
        if (LangUtil.valueOrElse(job.getDiscountPercent(), 0.0) == 0.0) {
            discountLayout.setVisibility(View.GONE);
        } else {
            hasDiscount = true;
            discountTextView.setText(String.format("%.2f%%", job.getDiscountPercent()));
        }

        // A fixed-value discount is shown only when no percent discount is set.
        if (!hasDiscount) {
            if (LangUtil.valueOrElse(job.getDiscountValue(), 0.0) == 0.0) {
                discountLayout.setVisibility(View.GONE);
            } else {
                discountLayout.setVisibility(View.VISIBLE);
                hasDiscount = true;
                discountTextView.setText(String.format("R$ %.2f", job.getDiscountValue()));
            }
        }

        // The base price row only matters when something is added or discounted. A negative fee
        // sets its hasField flag but fails the > 0 test, so on its own it does not show the row.
        if ((hasField1 && LangUtil.valueOrElse(job.getPaymentField1Price(), 0.0) > 0) ||
                (hasField2 && LangUtil.valueOrElse(job.getPaymentField2Price(), 0.0) > 0) ||
                (hasField3 && LangUtil.valueOrElse(job.getPaymentField3Price(), 0.0) > 0) || hasDiscount) {
            priceTextView.setText(job.getPrice() == null ? "" : String.format("R$ %.2f", job.getPrice()));
        } else {
            priceLayout.setVisibility(View.GONE);
        }

        // The total and dates come straight from the saved job; SimpleDateFormat uses the device
        // locale and time zone.
        totalPriceTextView.setText(job.getTotalPrice() == null ? "" : String.format("R$ %.2f", job.getTotalPrice()));
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm");
        jobStartTextView.setText(job.getStartedAt() == null ? "" : sdf.format(job.getStartedAt()));
        jobEndTextView.setText(job.getFinishedAt() == null ? "" : sdf.format(job.getFinishedAt()));
        statusTextView.setText(job.getStatus());

        // Summary view: hides every action button and the taximeter panel and keeps the totals
        // rows.
        if (isReadOnly) {
            taximeterPriceLayout.setVisibility(View.GONE);
            // The voucher row is hidden when empty or the literal 0; the scan button stays only
            // when the job allows scanning.
            if (StringUtil.isNullOrEmpty(job.getVoucher()) || job.getVoucher().trim().equals("0")) {
                voucherLayout.setVisibility(View.GONE);
            } else {
                if(!job.isScanVoucher()) {
                    scanVoucherButton.setVisibility(View.GONE);
                }
            }
            kmStartLayout.setVisibility(View.GONE);
            kmEndLayout.setVisibility(View.GONE);
            // Total distance with one decimal in the app's current locale.
            if (job.getKmTotal() != null) {
                kmTotalTextView.setText(String.format(LocaleUtil.getCurrent(this), "%.1f", job.getKmTotal()));
                kmTotalLayout.setVisibility(View.VISIBLE);
            } else {
                kmTotalLayout.setVisibility(View.GONE);
            }
            jobCanceledMessageLinearLayout.setVisibility(View.GONE);
            sendMessageToBaseButton.setVisibility(View.GONE);
            forecastButton.setVisibility(View.GONE);
            startTripButton.setVisibility(View.GONE);
            navigateToOriginButton.setVisibility(View.GONE);
            navigateToDestinationButton.setVisibility(View.GONE);
            atOriginButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        } else {
            voucherLayout.setVisibility(View.GONE);
            kmStartLayout.setVisibility(View.GONE);
            kmEndLayout.setVisibility(View.GONE);
            kmTotalLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
            discountLayout.setVisibility(View.GONE);
            paymentField1Layout.setVisibility(View.GONE);
            paymentField2Layout.setVisibility(View.GONE);
            paymentField3Layout.setVisibility(View.GONE);
            totalPriceLayout.setVisibility(View.GONE);
            jobStartLayout.setVisibility(View.GONE);
            jobEndLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            // Accepted job: when a forecast is requested, only the forecast button shows;
            // otherwise arrival and start are offered directly.
            if (job.getStatus().equals("Aceita")) {
                jobCanceledMessageLinearLayout.setVisibility(View.GONE);
                taximeterPriceLayout.setVisibility(View.GONE);
                originLayout.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);
                if (job.isAskForecast()) {
                    forecastButton.setVisibility(View.VISIBLE);
                    atOriginButton.setVisibility(View.GONE);
                    startTripButton.setVisibility(View.GONE);
                    navigateToOriginButton.setVisibility(View.GONE);
                } else {
                    forecastButton.setVisibility(View.GONE);
                    atOriginButton.setVisibility(View.VISIBLE);
                    startTripButton.setVisibility(View.VISIBLE);
                    // Navigation to the origin needs stored coordinates.
                    if (firstPassenger.getLatitudeOrigin() != null && firstPassenger.getLongitudeOrigin() != null) {
                        navigateToOriginButton.setVisibility(View.VISIBLE);
                    }
                }
                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);
                } else {
                    // At this stage the destination is revealed only for the AfterReceive setting.
                    if ("AfterReceive".equals(job.getShowDestination())) {
                        destinationLayout.setVisibility(View.VISIBLE);
                    } else {
                        destinationLayout.setVisibility(View.GONE);
                    }
                }
                sendMessageToBaseButton.setVisibility(View.VISIBLE);
                navigateToDestinationButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            } else if (job.getStatus().equals("Previsao")) {
                jobCanceledMessageLinearLayout.setVisibility(View.GONE);
                taximeterPriceLayout.setVisibility(View.GONE);
                originLayout.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);
                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);
                } else {
                    if ("AfterReceive".equals(job.getShowDestination()) ||
                            "AfterPrev".equals(job.getShowDestination())) {
                        destinationLayout.setVisibility(View.VISIBLE);
                    } else {
                        destinationLayout.setVisibility(View.GONE);
                    }
                }
                sendMessageToBaseButton.setVisibility(View.VISIBLE);
                forecastButton.setVisibility(View.GONE);
                startTripButton.setVisibility(View.VISIBLE);
                if (firstPassenger.getLatitudeOrigin() != null && firstPassenger.getLongitudeOrigin() != null) {
                    navigateToOriginButton.setVisibility(View.VISIBLE);
                }
                navigateToDestinationButton.setVisibility(View.GONE);
                atOriginButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            } else if (job.getStatus().equals("No Local")) {
                jobCanceledMessageLinearLayout.setVisibility(View.GONE);
                taximeterPriceLayout.setVisibility(View.GONE);
                originLayout.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);
                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);
                } else {
                    if ("AfterReceive".equals(job.getShowDestination()) ||
                            "AfterPrev".equals(job.getShowDestination())) {
                        destinationLayout.setVisibility(View.VISIBLE);
                    } else {
                        destinationLayout.setVisibility(View.GONE);
                    }
                }
                sendMessageToBaseButton.setVisibility(View.VISIBLE);
                forecastButton.setVisibility(View.GONE);
                startTripButton.setVisibility(View.VISIBLE);
                navigateToOriginButton.setVisibility(View.GONE);
                navigateToDestinationButton.setVisibility(View.GONE);
                atOriginButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            } else if (job.getStatus().equals("Iniciada")) {
                jobCanceledMessageLinearLayout.setVisibility(View.GONE);
                // The panel shows only when the meter can actually run and the job allows showing
                // it.
                if (isTaximeterActiveAndValid() && job.isShowJobTaximeter()) {
                    taximeterPriceLayout.setVisibility(View.VISIBLE);
                }
                originLayout.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);
                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);
                } else {
                    if ("AfterReceive".equals(job.getShowDestination()) ||
                            "AfterStart".equals(job.getShowDestination()) ||
                            "AfterPrev".equals(job.getShowDestination())) {
                        destinationLayout.setVisibility(View.VISIBLE);
                    } else {
                        destinationLayout.setVisibility(View.GONE);
                    }
                }
                sendMessageToBaseButton.setVisibility(View.VISIBLE);
                forecastButton.setVisibility(View.GONE);
                startTripButton.setVisibility(View.GONE);
                JobPassenger currentPassenger = getCurrentPassenger();
                // If the passenger is not aboard, navigate to the origin. If aboard, not yet
                // dropped off and with destination coordinates, navigate to the destination.
                // Without origin coordinates only the origin button is hidden.
                if (currentPassenger.getLatitudeOrigin() != null && currentPassenger.getLongitudeOrigin() != null) {
                    if (currentPassenger.getEmbarkedAt() == null) {
                        navigateToOriginButton.setVisibility(View.VISIBLE);
                    } else {
                        navigateToOriginButton.setVisibility(View.GONE);
                        if (currentPassenger.getLatitudeDestination() != null && currentPassenger.getLongitudeDestination() != null) {
                            if (currentPassenger.getDisembarkedAt() == null) {
                                navigateToDestinationButton.setVisibility(View.VISIBLE);
                            } else {
                                navigateToDestinationButton.setVisibility(View.GONE);
                            }
                        } else {
                            navigateToDestinationButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    navigateToOriginButton.setVisibility(View.GONE);
                }
                // On multi-passenger trips, arrival at the origin stays available for later
                // pickups.
                if (jobPassengers.size() > 1 && currentPassenger.getEmbarkedAt() == null) {
                    atOriginButton.setVisibility(View.VISIBLE);
                } else {
                    atOriginButton.setVisibility(View.GONE);
                }
                // A single passenger always gets finish; several passengers get the per-tab
                // embark, disembark or finish logic.
                if (jobPassengers.size() > 1) {
                    showCurrentPassengerButtons();
                } else {
                    finishButton.setVisibility(View.VISIBLE);
                }
                closeButton.setVisibility(View.GONE);
            } else if (job.getStatus().equals("Cancelada")) {
                jobCanceledMessageLinearLayout.setVisibility(View.VISIBLE);
                taximeterPriceLayout.setVisibility(View.GONE);
                originLayout.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);
                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);
                } else {
                    destinationLayout.setVisibility(View.VISIBLE);
                }
                sendMessageToBaseButton.setVisibility(View.GONE);
                forecastButton.setVisibility(View.GONE);
                startTripButton.setVisibility(View.GONE);
                navigateToOriginButton.setVisibility(View.GONE);
                navigateToDestinationButton.setVisibility(View.GONE);
                atOriginButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            } else if (job.getStatus().equals("Finalizada")) {
                jobCanceledMessageLinearLayout.setVisibility(View.GONE);
                taximeterPriceLayout.setVisibility(View.GONE);
                originLayout.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);
                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);
                } else {
                    destinationLayout.setVisibility(View.VISIBLE);
                }
                sendMessageToBaseButton.setVisibility(View.GONE);
                forecastButton.setVisibility(View.GONE);
                startTripButton.setVisibility(View.GONE);
                navigateToOriginButton.setVisibility(View.GONE);
                navigateToDestinationButton.setVisibility(View.GONE);
                atOriginButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        // Empty optional rows are hidden last, so no status branch can leave them visible.
        if (StringUtil.isNullOrEmpty(firstPassenger.getAddressOriginReference())) {
            referenceLayout.setVisibility(View.GONE);
        }
        if (StringUtil.isNullOrEmpty(job.getObservation())) {
            observationLayout.setVisibility(View.GONE);
        }
        if (StringUtil.isNullOrEmpty(job.getClient())) {
            clientLayout.setVisibility(View.GONE);
        }
        if (StringUtil.isNullOrEmpty(firstPassenger.getAddressOriginReference())) {
            referenceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Camera capture of the voucher. With permission, it creates a temp file in the internal files
     * dir (a null suffix makes createTempFile append .tmp), exposes it through the package +
     * .provider FileProvider authority, and waits for REQUEST_CODE_SCAN_VOUCHER. Without
     * permission it asks, and a grant re-enters this method.
     */
    private void scanVoucher() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                File file = File.createTempFile("voucher.jpg", null, getFilesDir());
                voucherPhotoPath = file.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file));
                startActivityForResult(takePictureIntent, REQUEST_CODE_SCAN_VOUCHER);
            } catch (Exception e) {
                Log.d(TAG, "erro inesperado", e);
                Toast.makeText(this, "Não foi possível digitalizar " + Preferences.getInstance(this).getVoucherLabel() + ".", Toast.LENGTH_SHORT).show();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_SCAN_VOUCHER);
        }
    }

    /**
     * True unless the show-after-forecast flag is set, and also true for Recebida, Aceita and
     * Rejeitada whatever the flag.
     */
    private boolean showDestination() {

        return !job.isShowDestinationAfterPrev() || job.getStatus().equals("Recebida") || job.getStatus().equals("Aceita") || job.getStatus().equals("Rejeitada");
    }

    /**
     * Lists the forecast choices; picking one posts it, and cancel does nothing.
     */
    private void onForecastButtonClick() {

        final List<Integer> jobForecastMinutes = createJobForecastValues(15);
        List<String> jobForecastLabels = createJobForecastLabels(jobForecastMinutes);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Previsão")
                .setItems(jobForecastLabels.toArray(new String[0]), (dialog, which) -> {
                    selectForecast(jobForecastMinutes.get(which));
                })
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Returns a fixed list of ten minute values, from 1 to 60.
     */
    private List<Integer> createJobForecastValues(int maxForecastMinutes) {

        return Arrays.asList(1, 5, 10, 15, 20, 25, 30, 40, 50, 60);
    }

    /**
     * Only 1 gets the singular label, giving 1 min, 5 mins and so on.
     */
    private List<String> createJobForecastLabels(List<Integer> jobForecastMinutes) {

        List<String> jobForecastLabels = new ArrayList<>();
        for (int m : jobForecastMinutes) {
            String q = m == 1 ? " min" : " mins";
            jobForecastLabels.add(m + q);
        }
        return jobForecastLabels;
    }

    /**
     * Posts the forecast in the background behind a progress dialog. Only a successful response
     * moves the local status to Previsao and re-renders; a failure leaves the status unchanged.
     */
    private void selectForecast(Integer forecast) {

        TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                return RemoteService.postMessage(new MessageBuilder(activity).createJobStatusMessageForecast(job.getQru(), forecast), activity);
            }
            @Override
            public void onCompleteOverride(RemoteServiceResponse remoteServiceResponse) {
                if (remoteServiceResponse.isSuccess()) {
                    job.setStatus("Previsao");
                    job.save();
                    showJob();
                } else {
                    Toast.makeText(JobActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Start chain: authentication when RE or password is required and not yet validated for this
     * job, then the origin distance check, then the km prompt, then startTrip. The validated flag
     * lives on the job, so after one auto-confirmed authentication later attempts skip that step.
     */
    private void onStartTripButtonClick() {

        JobPassenger passenger = getCurrentPassenger();
        if (JobService.askReStart(job, passenger) || JobService.askPasswordStart(job, passenger)) {
            if (!job.isReAndPwdStartValidated()) {
                showReAndPasswordDialog(() -> {
                    validateOriginDistanceAndThen(() -> {
                        showAskKmStartDialogAndStartTrip();
                    });
                });
                return;
            }
        }
        validateOriginDistanceAndThen(() -> {
            showAskKmStartDialogAndStartTrip();
        });
    }

    /**
     * Asks for the passenger's RE and/or password, showing only the fields the job requires.
     * Success comes either from OK, which checks each required field, or from the text watchers,
     * which confirm as soon as every required value matches. Only the watcher path saves the
     * validated flag on the job.
     */
    private void showReAndPasswordDialog(Runnable onSuccess) {

        View content = getLayoutInflater().inflate(R.layout.re_password_dialog, null);
        JobPassenger passenger = getCurrentPassenger();

        EditText reEditText = content.findViewById(R.id.reEditText);
        if (!JobService.askReStart(job, passenger)) {
            reEditText.setVisibility(View.GONE);
        }

        EditText passwordEditText = content.findViewById(R.id.passwordEditText);
        if (!JobService.askPasswordStart(job, passenger)) {
            passwordEditText.setVisibility(View.GONE);
        }

        String password = StringUtil.notEmptyOrElse(passenger.getPassword(), "");
        // The keyboard follows the stored password: 1234 gets a numeric keypad, ab12 a text
        // keyboard.
        if (password.matches("\\d+")) {
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle("Autenticação")
            .setView(content)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A mismatch shows a toast and returns, but the AlertDialog button still
                    // dismisses the dialog, so the driver must tap the action again.
                    if (JobService.askReStart(job, passenger)) {
                        String re = reEditText.getText().toString();
                        if (!re.equals(passenger.getRe())) {
                            Toast.makeText(JobActivity.this, "Autenticação inválida.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (JobService.askPasswordStart(job, passenger)) {
                        String passwordString = passwordEditText.getText().toString();
                        if (!passenger.passwordMatch(passwordString)) {
                            Toast.makeText(JobActivity.this, "Autenticação inválida.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    onSuccess.run();
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
        .create();

        UIUtil.addAppStandardWindowFlags(alertDialog.getWindow());
        // Opens the keyboard together with the dialog.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if (JobService.askReStart(job, passenger)) {
            reEditText.requestFocus();
        } else {
            passwordEditText.requestFocus();
        }
        // Shown before the watchers are attached, so only user input can trigger the auto-confirm.
        alertDialog.show();

        // Auto-confirm on RE edits. This field is only visible when RE is required, so it compares
        // directly; the password counts as matching when it isn't required.
        reEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                String re = editable.toString();
                boolean isReMatch = re.equals(passenger.getRe());

                String passwordString = passwordEditText.getText().toString();
                boolean isPasswordMatch = JobService.askPasswordStart(job, passenger) ? passenger.passwordMatch(passwordString) : true;
                if (isPasswordMatch && isReMatch) {
                    // Persisting the flag lets onStartTripButtonClick skip authentication next
                    // time. Dismissing before onSuccess lets the next dialog open on its own.
                    job.setReAndPwdStartValidated(true);
                    job.save();
                    alertDialog.dismiss();
                    onSuccess.run();
                }
            }
        });

        // Mirror of the RE watcher for password edits.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                String re = reEditText.getText().toString();
                boolean isReMatch = JobService.askReStart(job, passenger) ? re.equals(passenger.getRe()) : true;

                String passwordString = editable.toString();
                boolean isPasswordMatch = passenger.passwordMatch(passwordString);
                if (isPasswordMatch && isReMatch) {
                    job.setReAndPwdStartValidated(true);
                    job.save();
                    alertDialog.dismiss();
                    onSuccess.run();
                }
            }
        });
    }

    /**
     * True only when the job has the taximeter flag and a stored TaximeterConfig exists and
     * reports itself valid. The config is read from Preferences on each call.
     */
    private boolean isTaximeterActiveAndValid() {

        boolean isTaximeterActiveAndValid = false;
        if (job.isFlagTaximeterActive()) {
            TaximeterConfig taximeterConfig = Preferences.getInstance().getTaximeterConfig();
            if ((taximeterConfig != null) && (taximeterConfig.isValid())) {
                isTaximeterActiveAndValid = true;
            }
        }
        return isTaximeterActiveAndValid;
    }

    /**
     * Precondition: the service is bound; otherwise taximeterService is null.
     */
    private void startTaximeterJob() {

        TaximeterConfig taximeterConfig = Preferences.getInstance().getTaximeterConfig();
        taximeterService.startJob(job.getQru(), taximeterConfig);
    }

    /**
     * Optional guard before charging starts. The threshold comes from the selected passenger, and
     * Location.distanceTo returns meters. With no threshold, no last location or no origin
     * coordinates, the action runs at once. Example: a threshold of 200 and a distance of 350.4 m
     * ask for confirmation, while 150 m runs straight away.
     */
    private void validateOriginDistanceAndThen(Runnable onValidated) {

        JobPassenger passengerToEmbarkOrDisembark = getCurrentPassenger();
        // With null as the fallback, a missing or unconvertible threshold skips the check.
        Long aproxDistance = LongUtil.toLong(passengerToEmbarkOrDisembark.getValidateStartDistance(), null);

        if (aproxDistance != null) {
            Location currentLocation = TaxifoneLocationService.getLastLocation();
            if (currentLocation != null && passengerToEmbarkOrDisembark.getLatitudeOrigin() != null && passengerToEmbarkOrDisembark.getLongitudeOrigin() != null) {
                Location destinationLocation = new Location("app");
                destinationLocation.setLatitude(passengerToEmbarkOrDisembark.getLatitudeOrigin());
                destinationLocation.setLongitude(passengerToEmbarkOrDisembark.getLongitudeOrigin());
                float distance = currentLocation.distanceTo(destinationLocation);
                if (distance > aproxDistance) {
                    boolean hasOnlyOnePassenger = jobPassengers.size() == 1;
                    // Numbered by 1-based tab position when there are several passengers, e.g.
                    // passageiro 2.
                    String passengerName = hasOnlyOnePassenger ? "passageiro" : "passageiro " + (currentPassengerTab + 1);
                    new TaxifoneAlertDialogBuilder(this)
                        .setCancelable(false)
                        .setTitle(R.string.attention)
                        .setMessage("Você não está no local do " + passengerName + ", tem certeza que deseja iniciar a cobrança da corrida?")
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    onValidated.run();
                            }
                    }).setNegativeButton(R.string.no, null).show();
                } else {
                    onValidated.run();
                }
                // Returns so the fallback below cannot run the action a second time.
                return;
            }
        }
        onValidated.run();
    }

    /**
     * Optional starting-odometer prompt. Decimal mode uses the one-decimal mask and an 8-character
     * limit; integer mode uses a numeric keyboard, 6 digits, and a blank field when no start value
     * exists. The typed value is saved on the job before startTrip sends it.
     */
    private void showAskKmStartDialogAndStartTrip() {

        if (job.isAskKmStart()) {
            View content = getLayoutInflater().inflate(R.layout.km_alertdialog, null);
            EditText kmEditText = content.findViewById(R.id.kmEditText);
            if (job.isKmHasDecimals()) {
                kmEditText.addTextChangedListener(createOneDecimalMask(kmEditText, null));
                kmEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                double value = job.getKmStart() != null ? job.getKmStart() : 0.0;
                kmEditText.setText(String.format(LocaleUtil.getCurrent(this), "%.1f", value));
            } else {
                kmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                kmEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                double value = job.getKmStart() != null ? job.getKmStart() : 0.0;
                if (value > 0) {
                    kmEditText.setText(String.format(LocaleUtil.getCurrent(this), "%d", (int) value));
                }
            }
            // Cursor after the prefilled text, so typing continues the number.
            kmEditText.setSelection(kmEditText.getText().length());

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("KM Inicial")
                    .setView(content)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Double km = null;
                        try {
                            // Locale-aware parse: 12,5 gives 12.5 on a pt-BR device. Empty or
                            // non-numeric text throws and leaves km null.
                            km = NumberFormat.getInstance(LocaleUtil.getCurrent(this)).parse(kmEditText.getText().toString()).doubleValue();
                        } catch (Exception e) {
                            // nao faz nada
                        }
                        if (km == null) {
                            // The dialog closes anyway; the driver starts again from the start
                            // button.
                            Toast.makeText(this, "Quilometragem inválida.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        job.setKmStart(km);
                        job.save();

                        startTrip();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            UIUtil.addAppStandardWindowFlags(alertDialog.getWindow());
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            kmEditText.requestFocus();
            alertDialog.show();
        } else {
            startTrip();
        }
    }

    /**
     * Sends Iniciada with kmStart. The taximeter must already be bound; otherwise nothing is sent
     * and the driver is told to retry. On success it saves the start time (device clock), the
     * status, and the selected passenger's embark time (server date from Preferences), then
     * rebuilds the view.
     */
    private void startTrip() {

        if (isTaximeterActiveAndValid()) {
            if (isTaximeterServiceBound) {
                startTaximeterJob();
            } else {
                Toast.makeText(this, "Inicializando taxímetro, aguarde alguns instantes e tente novamente.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Multi-passenger trips mark the selected passenger as embarked locally before the message
        // goes out; a failed send leaves that stamp in place.
        if (jobPassengers.size() > 1) {
            embarkCurrentPassenger();
        }

        TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                JobUpdateMessage jobUpdateMessage = new MessageBuilder(activity).createJobUpdateMessage(job.getQru(), "Iniciada");
                jobUpdateMessage.getBody().setKmStart(job.getKmStart());
                return RemoteService.postMessage(jobUpdateMessage, activity);
            }
            @Override
            public void onCompleteOverride(RemoteServiceResponse remoteServiceResponse) {
                if (remoteServiceResponse.isSuccess()) {
                    job.setStartedAt(new Date());
                    job.setStatus("Iniciada");
                    job.save();
                    JobPassenger jobPassenger = getCurrentPassenger();
                    jobPassenger.setEmbarkedAt(Preferences.getInstance(JobActivity.this).getServerDate());
                    jobPassenger.save();
                    showJob();
                } else {
                    Toast.makeText(JobActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Navigates to the selected passenger's pickup point using the job's origin navigation type.
     */
    private void navigateToOrigin(String navigationApp) {

        JobPassenger jobPassenger = getCurrentPassenger();
        if (jobPassenger == null) {
            Toast.makeText(this, "Passageiro não encontrado.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (jobPassenger.getLatitudeOrigin() == null || jobPassenger.getLongitudeOrigin() == null) {
            Toast.makeText(this, "Passageiro sem coordenadas.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            navigateTo(navigationApp, job.getNavigateOriginType(), jobPassenger.getLatitudeOrigin(), jobPassenger.getLongitudeOrigin(), jobPassenger.getAddressOrigin());
        }
    }

    /**
     * Same as navigateToOrigin, for the drop-off point and the destination navigation type.
     */
    private void navigateToDestination(String navigationApp) {

        JobPassenger jobPassenger = getCurrentPassenger();
        if (jobPassenger == null) {
            Toast.makeText(this, "Passageiro não encontrado.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (jobPassenger.getLatitudeDestination() == null || jobPassenger.getLongitudeDestination() == null) {
            Toast.makeText(this, "Passageiro sem coordenadas.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            navigateTo(navigationApp, job.getNavigateDestType(), jobPassenger.getLatitudeDestination(), jobPassenger.getLongitudeDestination(), jobPassenger.getAddressDestination());
        }
    }

    /**
     * Chooses the app and builds its intent. If only one of Google Maps and Waze is installed,
     * that one is used whatever the preference; with both installed, the preference decides, or a
     * chooser dialog opens when none is saved. Type A navigates by address when one exists;
     * anything else uses coordinates.
     */
    private void navigateTo(String navigationApp, String navigationType, double latitude, double longitude, String address) {

        boolean hasGoogleMaps = DeviceUtil.isGoogleMapsInstalled(this);
        boolean hasWaze = DeviceUtil.isWazeInstalled(this);
        if (!(hasGoogleMaps && hasWaze)) {
            if (hasGoogleMaps) {
                navigationApp = getString(R.string.navigation_app_google_maps_value);
            } else if (hasWaze) {
                navigationApp = getString(R.string.navigation_app_waze_value);
            } else {
                Toast.makeText(this, "Nenhum app de navegação instalado.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // "C" navega por coordenadas, "A" por endereço
        if (navigationType == null) {
            navigationType = "C";
        }

        if (navigationApp == null) {
            showSelectNavigationAppDialog(navigationType, latitude, longitude, address);
        } else if (navigationApp.equals(getString(R.string.navigation_app_google_maps_value))) {
            try {
                // Locale.US keeps a dot as the decimal separator, and URLEncoder then encodes the
                // comma: -23.5, -46.6 gives q=-23.50000000%2C-46.60000000. Setting the package
                // sends the intent straight to Google Maps.
                Uri navigationUri = Uri.parse("google.navigation:mode=d&q=" + URLEncoder.encode(!navigationType.equals("A") || StringUtil.isNullOrEmpty(address) ? String.format(Locale.US, "%.8f,%.8f", latitude, longitude) : address, "UTF-8"));
                Intent intent = new Intent(Intent.ACTION_VIEW, navigationUri);
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "Não foi possível exibir navegação.", Toast.LENGTH_SHORT).show();
            }
        } else if (navigationApp.equals(getString(R.string.navigation_app_waze_value))) {
            try {
                String url;
                // Waze link: q carries the encoded address, or ll the coordinates; navigate=yes
                // starts guidance.
                if (navigationType.equals("A") && !StringUtil.isNullOrEmpty(address)) {
                    url = String.format(Locale.US, "%s?q=%s&navigate=yes", "https://waze.com/ul", StringUtil.urlEncode(address));
                } else {
                    url = String.format(Locale.US, "%s?ll=%.8f,%.8f&navigate=yes", "https://waze.com/ul", latitude, longitude);
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // When nothing handles the link, the store page for the app opens instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
            } catch (Exception e) {
                Toast.makeText(this, "Não foi possível exibir navegação.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lets the driver pick an app, optionally saving it as the preference, then calls navigateTo
     * again with a non-null app, so the chooser does not reopen.
     */
    private void showSelectNavigationAppDialog(String navigationType, Double latitude, Double longitude, String address) {

        View content = getLayoutInflater().inflate(R.layout.navigation_app_dialog, null);

        RadioButton googleMapsRadioButton = content.findViewById(R.id.googleMapsRadioButton);
        RadioButton wazeRadioButton = content.findViewById(R.id.wazeRadioButton);
        CheckBox saveCheckBox = content.findViewById(R.id.saveCheckBox);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("App de Navegação")
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    boolean isGoogleMaps = googleMapsRadioButton.isChecked();
                    boolean isWaze = wazeRadioButton.isChecked();
                    String navigationApp = null;
                    if (isGoogleMaps) {
                        navigationApp = getString(R.string.navigation_app_google_maps_value);
                    } else if (isWaze) {
                        navigationApp = getString(R.string.navigation_app_waze_value);
                    }
                    // Only a real choice is saved as the preference.
                    if (saveCheckBox.isChecked() && !(navigationApp == null)) {
                        Preferences.getInstance(this).putString("navigationAppPref", navigationApp);
                    }
                    if (!isGoogleMaps && !isWaze) {
                        Toast.makeText(this, "Selecione um app para navegação.", Toast.LENGTH_SHORT).show();
                    } else {
                        navigateTo(navigationApp, navigationType, latitude, longitude, address);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        UIUtil.addAppStandardWindowFlags(alertDialog.getWindow());
        alertDialog.show();
    }

    /**
     * Tells the base the driver reached the selected passenger's origin. On success the local
     * status becomes No Local and the view is rebuilt.
     */
    private void onAtOriginButtonClick() {

        TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                JobUpdateMessage jobUpdateMessage = new MessageBuilder(activity).createJobUpdateMessage(job.getQru(), "No Local", getCurrentPassenger().getPassengerId());
                return RemoteService.postMessage(jobUpdateMessage, activity);
            }
            @Override
            public void onCompleteOverride(RemoteServiceResponse remoteServiceResponse) {
                if (remoteServiceResponse.isSuccess()) {
                    job.setStatus("No Local");
                    job.save();
                    showJob();
                } else {
                    Toast.makeText(JobActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Entry point for finishing. With a visible taximeter, the job price is first taken from the
     * cost snapshot, or else the live taximeter price. A job whose selected payment type passes
     * isPaymentTypeRecebaaki and already holds a transaction id is finished directly; every other
     * job goes through the km prompt and then the price dialog.
     */
    private void startFinishJobProcess() {

        if (isTaximeterActiveAndValid() && job.isShowJobTaximeter()) {
            // salva o preco da corrida baseado no valor do taximetro
            Double taximeterFinalTotalCost = Preferences.getInstance(this).getTaximeterTotalCostSnapshot();
            double price = taximeterFinalTotalCost != null ? taximeterFinalTotalCost : Taximeter.getCurrentTaximeterPrice(this);
            job.setPrice(price);
            job.save();
        }
        if (Job.isPaymentTypeRecebaaki(job.getSelectedPaymentType())) {
            // se paymentType = Recebaaki entao verificar se já foi pago pelo terminal
            if (this.job.getRecebaakiTransaction() != null && !"".equals(this.job.getRecebaakiTransaction())) {
                finishJob();
                return;
            }
        }
        showAskKmFinishDialogAndContinue(() -> {
            showPriceDialog();
        });
    }

    /**
     * Embark asks for authentication whenever it is required, without the saved-flag shortcut used
     * at trip start, then checks the distance to the origin.
     */
    private void onEmbarkButtonClick() {

        JobPassenger passenger = getCurrentPassenger();
        if (JobService.askReStart(job, passenger) || JobService.askPasswordStart(job, passenger)) {
            showReAndPasswordDialog(() -> {
                validateOriginDistanceAndThen(() -> {
                    embarkCurrentPassenger();
                });
            });
        } else {
            validateOriginDistanceAndThen(() -> {
                embarkCurrentPassenger();
            });
        }
    }

    /**
     * Local only: stamps the server date, saves, and refreshes both the job view and the passenger
     * fragment; no message is sent.
     */
    private void embarkCurrentPassenger() {
        JobPassenger jobPassenger = getCurrentPassenger();
        jobPassenger.setEmbarkedAt(Preferences.getInstance(this).getServerDate());
        jobPassenger.save();
        showJob();
        showCurrentPassenger();
    }

    /**
     * The fragment is null until the pager has created that page.
     */
    private void showCurrentPassenger() {
        JobPassengerFragment fragment = (JobPassengerFragment) getViewPagerFragment(currentPassengerTab);
        if (fragment != null) {
            fragment.showPassenger(job);
        }
    }

    /**
     * Disembark authenticates when required but skips the distance check; it is also local only.
     */
    private void onDisembarkButtonClick() {

        JobPassenger passenger = getCurrentPassenger();
        if (JobService.askReStart(job, passenger) || JobService.askPasswordStart(job, passenger)) {
            showReAndPasswordDialog(() -> {
                disembarkCurrentPassenger();
            });
        } else {
            disembarkCurrentPassenger();
        }
    }

    private void disembarkCurrentPassenger() {
        JobPassenger jobPassenger = getCurrentPassenger();
        jobPassenger.setDisembarkedAt(Preferences.getInstance(this).getServerDate());
        jobPassenger.save();
        showJob();
    }

    /**
     * Three cases. A job that asks for final km gets an editable prompt. A job with a price per km
     * and a valid but hidden taximeter gets a read-only prompt, prefilled with the saved kmFinish
     * or the taximeter's distance, which then sets the price. Any other job continues at once.
     */
    private void showAskKmFinishDialogAndContinue(Runnable onContinue) {

        if (job.isAskKmFinish()) {
            showAskKmFinishDialog(null, onContinue);
        } else if (onContinue != null) {
            if ((job.getPricePerKm() != null) && (isTaximeterActiveAndValid() && !job.isShowJobTaximeter())) {
                // Precondition: the taximeter service is bound at this point.
                Double km = job.getKmFinish() != null ? job.getKmFinish() : taximeterService.getTaximeter().getCurrentDistance();
                showAskKmFinishDialog(km, onContinue);
                return;
            }
            onContinue.run();
        }
    }

    /**
     * Final-odometer dialog. A non-null km switches to fixed-distance mode: the field is disabled
     * and a price preview of km × price per km is shown. Otherwise the driver types the reading,
     * and a live line shows the distance from kmStart.
     */
    private void showAskKmFinishDialog(Double km, Runnable onContinue) {

        if (km != null) {
            // Rounded to one decimal and clamped at zero, e.g. 12.34 becomes 12.3 and -0.2 becomes
            // 0.0.
            km = MathUtil.round(km, 1);
            if (km < 0) {
                km = 0.0;
            }
        }

        View content = getLayoutInflater().inflate(R.layout.km_finish_alertdialog, null);
        TextView kmStartTextView = content.findViewById(R.id.kmStartTextView);
        TextView distanceTextView = content.findViewById(R.id.distanceTextView);
        EditText kmEditText = content.findViewById(R.id.kmEditText);
        TextView totalPriceTextView = content.findViewById(R.id.totalPriceTextView);

        if (job.getKmStart() != null) {
            String kmStartString;
            if (job.isKmHasDecimals()) {
                kmStartString = String.format(LocaleUtil.getCurrent(this), "%.1f", job.getKmStart());
            } else {
                kmStartString = String.format(LocaleUtil.getCurrent(this), "%d", job.getKmStart().intValue());
            }
            kmStartTextView.setText("KM Inicial: " + kmStartString);
        } else {
            kmStartTextView.setVisibility(View.GONE);
        }
        distanceTextView.setVisibility(View.GONE);

        final Double finalKm = km;

        // Shows the typed reading minus kmStart when positive; e.g. a start of 1000 and 1012,5
        // show 12,5 KM. Empty text, non-numeric text, or a reading not above the start hides the
        // line.
        Runnable updateDistanceTextView = () -> {
            if (job.getKmStart() != null) {
                try {
                    if (!kmEditText.getText().toString().trim().isEmpty()) {
                        double distance = NumberFormat.getInstance(LocaleUtil.getCurrent(this)).parse(kmEditText.getText().toString()).doubleValue() - job.getKmStart();
                        if (distance > 0) {
                            String distanceString;
                            if (job.isKmHasDecimals()) {
                                distanceString = String.format(LocaleUtil.getCurrent(this), "%.1f", distance);
                            } else {
                                distanceString = String.format(LocaleUtil.getCurrent(this), "%d", (int) distance);
                            }
                            distanceTextView.setText("Distância Total: " + distanceString + " KM");
                            distanceTextView.setVisibility(View.VISIBLE);
                        } else {
                            distanceTextView.setVisibility(View.GONE);
                        }
                    } else {
                        distanceTextView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    distanceTextView.setVisibility(View.GONE);
                }
            }
        };

        // Prefill order: the fixed km, then the saved kmFinish, then 0.
        double kmValue = km != null ? km : (job.getKmFinish() != null ? job.getKmFinish() : 0.0);
        kmValue = MathUtil.round(kmValue, 1);
        if (kmValue < 0) {
            kmValue = 0.0;
        }
        if (job.isKmHasDecimals()) {
            kmEditText.addTextChangedListener(createOneDecimalMask(kmEditText, null));
            kmEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            kmEditText.setText(String.format(LocaleUtil.getCurrent(this), "%.1f", kmValue));
        } else {
            kmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            kmEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            // Integer mode leaves the field blank below 1.
            if (kmValue >= 1) {
                kmEditText.setText(String.format(LocaleUtil.getCurrent(this), "%d", (int) kmValue));
            }
        }
        if (km != null) {
            kmEditText.setEnabled(false);
            // Example: 12.3 km at 2.50 per km previews R$ 30,75 on a pt-BR device.
            double totalPrice = km * job.getPricePerKm();
            totalPriceTextView.setText(String.format(LocaleUtil.getCurrent(this), "Preço Total: R$ %.2f", totalPrice));
        } else {
            totalPriceTextView.setVisibility(View.GONE);
        }
        // A saved reading gets its distance line at once; later edits are handled by the watcher
        // below.
        if (job.getKmFinish() != null) {
            updateDistanceTextView.run();
        }
        kmEditText.setSelection(kmEditText.getText().length());

        // Added after the initial text is set, so the prefill does not trigger it; in decimal mode
        // it runs after the mask watcher and sees the masked text.
        kmEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDistanceTextView.run();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("KM Final")
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // In fixed-distance mode the distance is used as given; otherwise the field
                    // text is parsed with the current locale.
                    Double kmToConfirm = null;
                    if (finalKm != null) {
                        kmToConfirm = finalKm;
                    } else {
                        try {
                            kmToConfirm = NumberFormat.getInstance(LocaleUtil.getCurrent(this)).parse(kmEditText.getText().toString()).doubleValue();
                        } catch (Exception e) {
                            // nao faz nada
                        }
                    }
                    if (kmToConfirm == null) {
                        Toast.makeText(this, "KM inválido.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A final reading equal to or below the start is rejected; the dialog still
                    // closes and nothing is saved.
                    if ((job.getKmStart() != null) && (kmToConfirm.equals(job.getKmStart()))) {
                        Toast.makeText(this, "KM Final não pode ser igual ao KM Inicial.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ((job.getKmStart() != null) && (kmToConfirm < job.getKmStart())) {
                        Toast.makeText(this, "KM Final precisa ser maior que KM Inicial.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Price-per-km recalculation: fixed distance × rate, or (final − start) ×
                    // rate; e.g. start 1000 and final 1012 at 2.00 give 24.00. Without a rate the
                    // price is left as it was.
                    job.setKmFinish(kmToConfirm);
                    if (finalKm != null && job.getPricePerKm() != null) {
                        // se a distancia foi informada, entao atualiza o Preço da corrida com base nela e no Preço por KM
                        double totalPrice = finalKm * job.getPricePerKm();
                        job.setPrice(totalPrice);
                    } else if ((job.getKmStart() != null) && (job.getKmFinish() != null) && (job.getPricePerKm() != null)) {
                        // se informou o KM Inicial e Final, entao atualiza o Preço da corrida com base na diferença e Preço por KM
                        double totalPrice = (job.getKmFinish() - job.getKmStart()) * job.getPricePerKm();
                        job.setPrice(totalPrice);
                    }
                    job.save();
                    if (onContinue != null) {
                        onContinue.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        UIUtil.addAppStandardWindowFlags(alertDialog.getWindow());
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        kmEditText.requestFocus();
        alertDialog.show();
    }

    /**
     * Red, showing the minimum amount (with a (mínimo) tag when requested), when the price is
     * below minPrice; otherwise the given color, or black. Example: 18.00 with a 20.00 minimum
     * shows R$ 20,00 (mínimo) in red. Amounts are always formatted in pt-BR.
     */
    private void setPriceTextAndColor(TextView textView, double price, Double minPrice, boolean showMinLabelIfCostBlocked, Integer normalPriceTextColor) {

        String priceString;
        int textColor;
        if (minPrice != null && price < minPrice) {
            textColor = Color.parseColor("#FF0000");
            if (showMinLabelIfCostBlocked) {
                priceString = String.format(new Locale("pt", "BR"), "R$ %.2f (mínimo)", minPrice);
            } else {
                priceString = String.format(new Locale("pt", "BR"), "R$ %.2f", price);
            }
        } else {
            textColor = normalPriceTextColor != null ? normalPriceTextColor : Color.parseColor("#000000");
            priceString = String.format(new Locale("pt", "BR"), "R$ %.2f", price);
        }
        textView.setText(priceString);
        textView.setTextColor(textColor);
    }

    /**
     * Price and payment dialog shown before finishing. It freezes the taximeter by saving a
     * snapshot once, fills the price and fee fields with pt-BR amounts, and keeps a live total. OK
     * validates price, voucher and CPF before confirmJobFinish; cancel may release the snapshot.
     */
    private void showPriceDialog() {

        // A snapshot is saved only when none exists, so reopening the dialog keeps the first
        // frozen cost.
        boolean hasTaximeterSnapshot = isTaximeterActiveAndValid() && Taximeter.getSnapshot(this) != null;
        if (isTaximeterActiveAndValid() && !hasTaximeterSnapshot) {
            Taximeter.saveSnapshot(this);
        }

        View content = getLayoutInflater().inflate(R.layout.job_price_dialog, null);

        EditText priceEditText = content.findViewById(R.id.priceEditText);
        CheckBox creditCardCheckBox = content.findViewById(R.id.payWithCreditCardCheckBox);
        LinearLayout field1Layout = content.findViewById(R.id.paymentField1Layout);
        TextView field1TextView = content.findViewById(R.id.paymentField1TextView);
        EditText field1PriceEditText = content.findViewById(R.id.paymentField1PriceEditText);
        LinearLayout field2Layout = content.findViewById(R.id.paymentField2Layout);
        TextView field2TextView = content.findViewById(R.id.paymentField2TextView);
        EditText field2PriceEditText = content.findViewById(R.id.paymentField2PriceEditText);
        LinearLayout field3Layout = content.findViewById(R.id.paymentField3Layout);
        TextView field3TextView = content.findViewById(R.id.paymentField3TextView);
        EditText field3PriceEditText = content.findViewById(R.id.paymentField3PriceEditText);
        LinearLayout voucherEditLayout = content.findViewById(R.id.voucherLayout);
        EditText voucherEditText = content.findViewById(R.id.voucherEditText);
        LinearLayout voucherReadOnlyLayout = content.findViewById(R.id.voucherReadOnlyLayout);
        TextView voucherReadOnlyTitleTextView = content.findViewById(R.id.voucherTitleTextView);
        TextView voucherReadOnlyNumberTextView = content.findViewById(R.id.voucherNumberTextView);
        ImageButton scanVoucherButton = content.findViewById(R.id.scanVoucherButton);
        LinearLayout cpfLayout = content.findViewById(R.id.cpfLayout);
        EditText cpfEditText = content.findViewById(R.id.cpfEditText);
        TextView discountTextView = content.findViewById(R.id.discountTextView);
        TextView totalPriceTextView = content.findViewById(R.id.totalPriceTextView);

        // Recomputes the total from the current field texts, not from the mask's argument: the
        // discounted price plus each named fee, with commas turned into dots for parsing. Example:
        // a price of 25,00 and a fee of 3,50 give the discounted 25.00 plus 3.50.
        DecimalMaskValueChangeListener updateTotalPriceWithDiscountTextView = (doubleValue) -> {
            String priceDotString = priceEditText.getText().toString().trim().replaceAll(",", "\\.");
            double price = DoubleUtil.toDouble(priceDotString, 0.0);
            double totalPrice = JobService.calculatePriceWithDiscount(job, price);
            if (!StringUtil.isNullOrEmpty(job.getPaymentField1())) {
                String field1PriceDotString = field1PriceEditText.getText().toString().replaceAll(",", "\\.");
                double value = DoubleUtil.toDouble(field1PriceDotString, 0.0);
                totalPrice += value;
            }
            if (!StringUtil.isNullOrEmpty(job.getPaymentField2())) {
                String field2PriceDotString = field2PriceEditText.getText().toString().replaceAll(",", "\\.");
                double value = DoubleUtil.toDouble(field2PriceDotString, 0.0);
                totalPrice += value;
            }
            if (!StringUtil.isNullOrEmpty(job.getPaymentField3())) {
                String field3PriceDotString = field3PriceEditText.getText().toString().replaceAll(",", "\\.");
                double value = DoubleUtil.toDouble(field3PriceDotString, 0.0);
                totalPrice += value;
            }

            int priceColor = AppThemeService.isAppThemeLight(this) ? Color.parseColor("#000000") : getResources().getColor(R.color.colorWarningLight);
            setPriceTextAndColor(totalPriceTextView, totalPrice, JobService.getMinPrice(job, price), true, priceColor);
        };

        double price = LangUtil.valueOrElse(job.getPrice(), 0.0);
        // pt-BR text, e.g. 25.5 becomes 25,50; both the mask and the total parser accept the
        // comma.
        priceEditText.setText(String.format(new Locale("pt", "BR"), "%.2f", price));
        Preferences preferences = Preferences.getInstance(this);
        // With the cost blocked, the field is disabled and gets no mask, so only fee edits change
        // the total.
        if (job.isBlockEditCost()) {
            priceEditText.setEnabled(false);
        } else {
            priceEditText.setSelection(priceEditText.getText().length());
            priceEditText.addTextChangedListener(createTwoDecimalsMask(priceEditText, updateTotalPriceWithDiscountTextView));
        }
        // Each named fee gets an editable amount, 0,00 when unset; unnamed fees are hidden and
        // left out of the totals.
        if (StringUtil.isNullOrEmpty(job.getPaymentField1())) {
            field1Layout.setVisibility(View.GONE);
        } else {
            field1TextView.setText(job.getPaymentField1());
            field1PriceEditText.setText(job.getPaymentField1Price() == null ? "0,00" : String.format(new Locale("pt", "BR"), "%.2f", job.getPaymentField1Price()));
            field1PriceEditText.setSelection(field1PriceEditText.getText().length());
            field1PriceEditText.addTextChangedListener(createTwoDecimalsMask(field1PriceEditText, updateTotalPriceWithDiscountTextView));
        }
        if (StringUtil.isNullOrEmpty(job.getPaymentField2())) {
            field2Layout.setVisibility(View.GONE);
        } else {
            field2TextView.setText(job.getPaymentField2());
            field2PriceEditText.setText(job.getPaymentField2Price() == null ? "0,00" : String.format(new Locale("pt", "BR"), "%.2f", job.getPaymentField2Price()));
            field2PriceEditText.setSelection(field2PriceEditText.getText().length());
            field2PriceEditText.addTextChangedListener(createTwoDecimalsMask(field2PriceEditText, updateTotalPriceWithDiscountTextView));
        }
        if (StringUtil.isNullOrEmpty(job.getPaymentField3())) {
            field3Layout.setVisibility(View.GONE);
        } else {
            field3TextView.setText(job.getPaymentField3());
            field3PriceEditText.setText(job.getPaymentField3Price() == null ? "0,00" : String.format(new Locale("pt", "BR"), "%.2f", job.getPaymentField3Price()));
            field3PriceEditText.setSelection(field3PriceEditText.getText().length());
            field3PriceEditText.addTextChangedListener(createTwoDecimalsMask(field3PriceEditText, updateTotalPriceWithDiscountTextView));
        }
        // The percent wording wins over a fixed value, matching the job screen.
        if (job.hasDiscount()) {
            if (!(job.getDiscountPercent() == null || job.getDiscountPercent() == 0.0)) {
                discountTextView.setText(String.format(new Locale("pt", "BR"), "Valor a ser pago (desc. %.2f%% no valor do taxímetro)", job.getDiscountPercent()));
            } else if (!(job.getDiscountValue() == null || job.getDiscountValue() == 0.0)) {
                discountTextView.setText(String.format(new Locale("pt", "BR"), "Valor a ser pago (desc. R$%.2f)", job.getDiscountValue()));
            }
        }
        // The initial total uses the same formula as the listener, so the figure is right before
        // any edit.
        double totalPrice = JobService.calculatePriceWithDiscount(job, price);
        if (!StringUtil.isNullOrEmpty(job.getPaymentField1())) {
            String field1PriceDotString = field1PriceEditText.getText().toString().replaceAll(",", "\\.");
            double value = DoubleUtil.toDouble(field1PriceDotString, 0.0);
            totalPrice += value;
        }
        if (!StringUtil.isNullOrEmpty(job.getPaymentField2())) {
            String field2PriceDotString = field2PriceEditText.getText().toString().replaceAll(",", "\\.");
            double value = DoubleUtil.toDouble(field2PriceDotString, 0.0);
            totalPrice += value;
        }
        if (!StringUtil.isNullOrEmpty(job.getPaymentField3())) {
            String field3PriceDotString = field3PriceEditText.getText().toString().replaceAll(",", "\\.");
            double value = DoubleUtil.toDouble(field3PriceDotString, 0.0);
            totalPrice += value;
        }

        int priceColor = AppThemeService.isAppThemeLight(this) ? Color.parseColor("#000000") : getResources().getColor(R.color.colorWarningLight);
        setPriceTextAndColor(totalPriceTextView, totalPrice, JobService.getMinPrice(job, price), true, priceColor);

        TextView paymentTypeTextView = content.findViewById(R.id.paymentTypeTextView);
        paymentTypeTextView.setText("Pagamento: " + job.getPaymentType());
        // The card checkbox is offered only to jobs allowed to pay by typed card.
        if (!Job.canPayWithCardTyped(job)) {
            creditCardCheckBox.setVisibility(View.GONE);
        }
        String voucherLabel = preferences.getVoucherLabel();
        voucherEditText.setHint(voucherLabel);
        // Voucher payment: an existing voucher is shown read-only, otherwise the driver must type
        // one. Other payment types hide the voucher input.
        if (Job.isPaymentTypeVoucher(job.getPaymentType())) {
            if (job.isVoucherEmpty()) {
                voucherReadOnlyLayout.setVisibility(View.GONE);
            } else {
                voucherEditText.setVisibility(View.GONE);
                voucherReadOnlyTitleTextView.setText(voucherLabel);
                voucherReadOnlyNumberTextView.setText(job.getVoucher());
            }
            if (!job.isScanVoucher()) {
                scanVoucherButton.setVisibility(View.GONE);
            }
        } else {
            voucherEditLayout.setVisibility(View.GONE);
        }
        // The CPF input appears only for the payment type isPaymentTypeCoobrasMobile detects, and
        // is validated on OK.
        if (!Job.isPaymentTypeCoobrasMobile(job.getPaymentType())) {
            cpfLayout.setVisibility(View.GONE);
        }

        scanVoucherButton.setOnClickListener(v -> {
            scanVoucher();
        });

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Valor da Corrida")
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A zero or unparsable price is refused with an alert; the dialog has already
                    // closed, so the driver starts the finish again.
                    String priceDotString = priceEditText.getText().toString().replaceAll(",", "\\.");
                    double typedPrice = DoubleUtil.toDouble(priceDotString, 0.0);
                    if (typedPrice == 0.0) {
                        AlertDialogUtil.showAlert(this, "Valor inválido.");
                        return;
                    }
                    // The discount is kept as an amount, e.g. a typed 50.00 discounted to 45.00
                    // stores 5.00.
                    double discount = typedPrice - JobService.calculatePriceWithDiscount(job, typedPrice);
                    // Fee prices stay null for unnamed fees, which clears them on the job.
                    Double payment1Price = null;
                    if (!StringUtil.isNullOrEmpty(job.getPaymentField1())) {
                        String field1PriceDotString = field1PriceEditText.getText().toString().replaceAll(",", "\\.");
                        payment1Price = DoubleUtil.toDouble(field1PriceDotString, 0.0);
                    }
                    Double payment2Price = null;
                    if (!StringUtil.isNullOrEmpty(job.getPaymentField2())) {
                        String field2PriceDotString = field2PriceEditText.getText().toString().replaceAll(",", "\\.");
                        payment2Price = DoubleUtil.toDouble(field2PriceDotString, 0.0);
                    }
                    Double payment3Price = null;
                    if (!StringUtil.isNullOrEmpty(job.getPaymentField3())) {
                        String field3PriceDotString = field3PriceEditText.getText().toString().replaceAll(",", "\\.");
                        payment3Price = DoubleUtil.toDouble(field3PriceDotString, 0.0);
                    }
                    String voucher = null;
                    // A typed voucher is mandatory only when the job has none.
                    if (Job.isPaymentTypeVoucher(job.getPaymentType())) {
                        if (job.isVoucherEmpty()) {
                            if (!voucherEditText.getText().toString().isEmpty()) {
                                voucher = voucherEditText.getText().toString();
                            } else {
                                AlertDialogUtil.showAlert(this, "O campo " + voucherLabel + " é obrigatório.");
                                return;
                            }
                        }
                    }
                    String selectedPaymentType;
                    // Ticking the card box switches the payment to CRD, except for the
                    // isPaymentTypeRecebaaki selection, which keeps the job's own type.
                    if (Job.canPayWithCardTyped(job) && creditCardCheckBox.isChecked()) {
                        if (Job.isPaymentTypeRecebaaki(job.getSelectedPaymentType())) {
                            // se Recebaaki, mantem o paymentType da corrida
                            selectedPaymentType = job.getPaymentType();
                        } else {
                            selectedPaymentType = "CRD";
                        }
                    } else {
                        selectedPaymentType = job.getPaymentType();
                    }
                    if (Job.isPaymentTypeCoobrasMobile(job.getPaymentType())) {
                        if (!BrazilUtils.isCPF(cpfEditText.getText().toString())) {
                            AlertDialogUtil.showAlert(this, "CPF inválido.");
                            return;
                        }
                    }
                    confirmJobFinish(typedPrice, discount, payment1Price, payment2Price, payment3Price, selectedPaymentType, voucher);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (isTaximeterActiveAndValid() && Taximeter.isSnapshotCancelable(this)) {
                        Taximeter.clearSnapshot(this);
                        updateTaximeterPrice(Taximeter.getCurrentTaximeterPrice(this));
                    }
                })
                .create();

        UIUtil.addAppStandardWindowFlags(alertDialog.getWindow());
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        priceEditText.requestFocus();
        alertDialog.show();
    }

    /**
     * Stores the confirmed amounts and derives the total, then picks the confirmation route: an
     * RE/password or company-specific screen, a payment-specific screen, or a plain confirm
     * dialog. Every screen reports back on REQUEST_CODE_CONFIRM_FINISH.
     */
    private void confirmJobFinish(double price, Double discount, Double payment1Price, Double payment2Price, Double payment3Price, String selectedPaymentType, String voucher) {

        job.setPrice(price);
        job.setDiscount(discount);
        job.setPaymentField1Price(payment1Price);
        job.setPaymentField2Price(payment2Price);
        job.setPaymentField3Price(payment3Price);
        // Total = price − discount, raised to the minimum, plus fees; e.g. 50 − 5 = 45 is raised
        // to a 48 minimum, and adding 3 and 2 gives 53.
        double finalPrice = price - LangUtil.valueOrElse(discount, 0.0);
        double minPrice = JobService.getMinPrice(job, price);
        if (finalPrice < minPrice) {
            finalPrice = minPrice;
        }
        finalPrice += LangUtil.valueOrElse(payment1Price, 0.0) + LangUtil.valueOrElse(payment2Price, 0.0) + LangUtil.valueOrElse(payment3Price, 0.0);
        job.setTotalPrice(finalPrice);
        job.setSelectedPaymentType(selectedPaymentType);
        // A null voucher (the job already has one, or is not paid by voucher) keeps the job's own.
        job.setVoucher(StringUtil.valueOrElse(voucher, job.getVoucher()));
        job.save();

        // Authentication applies to the passenger being finished: the selected one, or, if that
        // one is already dropped off, the first passenger in id order not yet dropped off.
        JobPassenger finishingPassenger = getCurrentPassenger();
        if (finishingPassenger.getDisembarkedAt() != null) {
            JobPassenger firstPassengerNotDisembarked = getFirstPassengerNotDisembarked();
            if (firstPassengerNotDisembarked != null) {
                finishingPassenger = firstPassengerNotDisembarked;
            }
        }
        // A fixed company id, or an RE/password required at finish, sends the driver to
        // JobBeFinishActivity, unless the job reports this price as already signed, in which case
        // only the confirm dialog shows.
        if ("0081".equals(Preferences.getInstance().getCompany().getCompanyId()) || JobService.askReFinish(job, finishingPassenger) || JobService.askPasswordFinish(job, finishingPassenger)) {
            if (!job.isPriceSigned(price)) {
                startActivityForResult(JobBeFinishActivity.intent(job.getQru(), finishingPassenger.getPassengerId(), this), REQUEST_CODE_CONFIRM_FINISH);
                return;
            } else {
                showConfirmJobFinishDialog(job.getTotalPrice());
                return;
            }
        }
        // Other payment types pick their own confirmation screen; a typed card goes to the
        // terminal screen when the enableRecebaaki preference is on.
        if (Job.isPaymentTypeCardPre(job.getSelectedPaymentType())) {
            startActivityForResult(JobSecCodeFinishActivity.intent(job.getQru(), JobSecCodeFinishActivity.PAYMENT_TYPE_CARD_PRE, this), REQUEST_CODE_CONFIRM_FINISH);
        } else if (Job.isPaymentTypePaypal(job.getSelectedPaymentType())) {
            startActivityForResult(JobSecCodeFinishActivity.intent(job.getQru(), JobSecCodeFinishActivity.PAYMENT_TYPE_PAYPAL, this), REQUEST_CODE_CONFIRM_FINISH);
        } else if (Job.isPaymentTypeCardTyped(job.getSelectedPaymentType())) {
            if (Preferences.getInstance(this).getBoolean("enableRecebaaki")) {
                startActivityForResult(JobRecebaakiTerminalFinishActivity.intent(job.getQru(), this), REQUEST_CODE_CONFIRM_FINISH);
            } else {
                startActivityForResult(JobSecCodeFinishActivity.intent(job.getQru(), JobSecCodeFinishActivity.PAYMENT_TYPE_CARD_TYPED, this), REQUEST_CODE_CONFIRM_FINISH);
            }
        } else if (Job.isPaymentTypeRecebaaki(job.getSelectedPaymentType())) {
            startActivityForResult(JobRecebaakiTerminalFinishActivity.intent(job.getQru(), this), REQUEST_CODE_CONFIRM_FINISH);
        } else {
            showConfirmJobFinishDialog(job.getTotalPrice());
        }
    }

    /**
     * Last confirmation, showing the final amount; cancel releases the frozen taximeter cost just
     * as the price dialog does.
     */
    private void showConfirmJobFinishDialog(double finalPrice) {

        new TaxifoneAlertDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(String.format(new Locale("pt", "BR"), "Confirma finalização da corrida no valor de R$%.2f?", finalPrice))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    finishJob();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (isTaximeterActiveAndValid() && Taximeter.isSnapshotCancelable(this)) {
                        Taximeter.clearSnapshot(this);
                        updateTaximeterPrice(Taximeter.getCurrentTaximeterPrice(this));
                    }
                })
                .show();
    }

    /**
     * Confirmation screens return RESULT_OK to finish, and the job is reloaded first so finishJob
     * sends the stored record. A successful capture uploads the voucher photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_CONFIRM_FINISH) {
            if (resultCode == RESULT_OK) {
                job = Job.findByQru(job.getQru());
                finishJob();
            }
        } else if (requestCode == REQUEST_CODE_SCAN_VOUCHER) {
            if (resultCode == RESULT_OK) {
                processAndSendVoucherPicture();
            }
        }
    }

    private void processAndSendVoucherPicture() {

        if (StringUtil.isNullOrEmpty(voucherPhotoPath)) {
            Toast.makeText(this, "Imagem não encontrada.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Remote directory is voucher/, then the current date as yy_MMM in the Brazil locale,
        // lowercased, then the company id.
        String remoteFilePathSegment = "voucher/" + new SimpleDateFormat("yy_MMM", LocaleUtil.brazil()).format(new Date()).toLowerCase() + "/" + Preferences.getInstance().getCompany().getCompanyId();
        String uploadFileName = "qru_" + job.getQru() + ".jpg";
        File file = new File(voucherPhotoPath);
        new FtpImageUploadAsyncTask.Builder(this, "Enviando imagem...")
                .setImageFile(file)
                .setUploadDirectory(remoteFilePathSegment)
                .setUploadFileName(uploadFileName)
                .setOnCompleteCallback((success) -> {
                    // The local photo is deleted whether or not the upload succeeded.
                    file.delete();
                    if (success) {
                        Toast.makeText(this, "Imagem enviada.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Não foi possível enviar imagem.", Toast.LENGTH_SHORT).show();
                    }
                })
                .execute();
    }

    /**
     * Money mask that treats digits as cents: separators are stripped and the number divided by
     * 100, so typing 1, 2, 3 shows 0,01, 0,12, 1,23 on a pt-BR device. The watcher removes itself
     * while writing back to avoid re-entry, and current skips the event its own write raises.
     */
    public static TextWatcher createTwoDecimalsMask(EditText editText, DecimalMaskValueChangeListener valueChangeListener) {

        return new TextWatcher() {
            String current = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if(!s.toString().equals(current)) {
                        editText.removeTextChangedListener(this);
                        String pattern = "0.00";
                        String cleanS = s.toString();
                        // Inserted text whose last two characters contain a separator gets a 0
                        // appended, so a pasted 12,5 becomes 12,50 and reads as 12.50 rather than
                        // 1.25.
                        if (count != 0) {
                            String lastTwoChars = cleanS.substring(Math.max(0, cleanS.length() - 2));
                            if (lastTwoChars.contains(".") || lastTwoChars.contains(",")) {
                                cleanS = s.toString() + "0";
                            }
                        }
                        // remove os separadores decimais
                        cleanS = cleanS.replaceAll("[,.]", "");
                        double parsed = Double.parseDouble(StringUtil.notEmptyOrElse(cleanS, "0.0"));
                        double withDecimal = parsed / 100.0;

                        DecimalFormat formatter = new DecimalFormat(pattern);
                        String formatted = formatter.format(withDecimal);

                        current = formatted;
                        editText.setText(formatted);
                        editText.setSelection(formatted.length());
                        editText.addTextChangedListener(this);

                        // The listener receives the digit value before division, e.g. 123 for
                        // 1,23.
                        if (valueChangeListener != null) {
                            valueChangeListener.execute(parsed);
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are logged and the text is left as typed.
                    Log.e(TAG, "erro inesperado", e);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        };
    }

    /**
     * One-decimal variant for odometer readings: digits are tenths, so typing 1, 2, 3 shows 0,1,
     * 1,2, 12,3.
     */
    public static TextWatcher createOneDecimalMask(EditText editText, DecimalMaskValueChangeListener valueChangeListener) {

        return new TextWatcher() {
            String current = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if(!s.toString().equals(current)) {
                        editText.removeTextChangedListener(this);
                        String pattern = "0.0";
                        String cleanS = s.toString();
                        // A trailing separator gets a 0 appended, so 12, reads as 12,0 instead of
                        // 1,2.
                        if (count != 0) {
                            String lastChar = cleanS.substring(cleanS.length() - 1);
                            if (lastChar.contains(".") || lastChar.contains(",")) {
                                cleanS = s.toString() + "0";
                            }
                        }
                        // remove os separadores decimais
                        cleanS = cleanS.replaceAll("[,.]", "");
                        double parsed = Double.parseDouble(StringUtil.notEmptyOrElse(cleanS, "0.0"));
                        double withDecimal = parsed / 10.0;

                        DecimalFormat formatter = new DecimalFormat(pattern);
                        String formatted = formatter.format(withDecimal);

                        current = formatted;
                        editText.setText(formatted);
                        editText.setSelection(formatted.length());
                        editText.addTextChangedListener(this);

                        if (valueChangeListener != null) {
                            valueChangeListener.execute(parsed);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        };
    }

    /**
     * Sends the finish. When the meter is bound, it is completed, the service is asked to stop (it
     * ends once it is also unbound), and the snapshot becomes non-cancelable. After a successful
     * send the finish time is saved, and the button waits up to 30 s for the server's verdict in a
     * JobUpdateMessage.
     */
    private void finishJob() {

        if (isTaximeterActiveAndValid()) {
            if (isTaximeterServiceBound) {
                taximeterService.completeJob();
                stopService(new Intent(this, TaximeterService.class));
                Taximeter.setSnapshotCancelable(false, this);
            }
        }

        TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                // The snapshot is read on the background thread, and is null without a valid
                // taximeter.
                TaximeterJobData currentTaximeter = isTaximeterActiveAndValid() ? Taximeter.getSnapshot(JobActivity.this) : null;
                JobUpdateMessage jobUpdateMessageFinish = new MessageBuilder(activity).createJobUpdateMessageFinish(job, jobPassengers, currentTaximeter);
                return RemoteService.postMessage(jobUpdateMessageFinish, activity);
            }
            @Override
            public void onCompleteOverride(RemoteServiceResponse remoteServiceResponse) {
                if (remoteServiceResponse != null && remoteServiceResponse.isSuccess()) {
                    job.setFinishedAt(new Date());
                    job.save();
                    startJobFinishTimeout();
                    disableFinishButtonWaitingFinish();
                } else {
                    Toast.makeText(JobActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Only job updates are handled here; other message types are ignored.
     */
    @Override
    protected void onMessage(Message message) {

        if (message instanceof JobUpdateMessage) {
            onJobUpdateMessage((JobUpdateMessage) message);
        }
    }

    /**
     * Messages with a status are accepted only for this qru: they stop the timeout, reload the job
     * and handle Cancelada or Finalizada. A message with no status but success false is shown as
     * an alert and re-enables finish, without a qru check.
     */
    private void onJobUpdateMessage(JobUpdateMessage jobUpdateMessage) {

        String status = jobUpdateMessage.getBody().getStatus();
        if (!StringUtil.isNullOrEmpty(status)) {
            if (job.getQru().equals(jobUpdateMessage.getBody().getQru())) {
                stopJobFinishTimeout();
                job = Job.findByQru(job.getQru());
                if (status.equals("Cancelada")) {
                    onCanceledMessage(jobUpdateMessage);
                } else if (status.equals("Finalizada")) {
                    onFinishedMessage(jobUpdateMessage);
                }
            }
        } else if (Boolean.FALSE.equals(jobUpdateMessage.getBody().getSuccess())) {
            AlertDialogUtil.showAlert(this, jobUpdateMessage.getBody().getMessage());
            enableFinishButton();
        }
    }

    /**
     * The server text, or Corrida <qru> cancelada., is upper-cased into the banner; showJob then
     * reveals it through the Cancelada branch of the reloaded job.
     */
    private void onCanceledMessage(JobUpdateMessage jobUpdateMessage) {

        String message = StringUtil.valueOrElse(jobUpdateMessage.getBody().getMessage(), "Corrida " + job.getQru() + " cancelada.");
        jobCanceledTextView.setText(message.toUpperCase());
        showJob();
    }

    /**
     * An explicit success false re-enables finish and explains why; a null success counts as
     * finished. On success every passenger not yet dropped off is stamped with the server date,
     * the meter is cleared, a cash-register sound plays, and OK closes the screen.
     */
    private void onFinishedMessage(JobUpdateMessage jobUpdateMessage) {

        Boolean success = jobUpdateMessage.getBody().getSuccess();
        if (!(success == null) && !success) {
            enableFinishButton();
            String message = StringUtil.notEmptyOrElse(jobUpdateMessage.getBody().getMessage(), "Não foi possível finalizar corrida.");
            new AlertDialog.Builder(JobActivity.this)
            .setTitle(R.string.attention)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                enableFinishButton();
            })
            .show();
            return;
        }

        List<JobPassenger> passengersToDisembark = passengersToDisembark();
        for (JobPassenger passenger : passengersToDisembark) {
            passenger.setDisembarkedAt(Preferences.getInstance(this).getServerDate());
            passenger.save();
        }

        if (isTaximeterActiveAndValid()) {
            if (isTaximeterServiceBound) {
                taximeterService.clearTaximeter();
            }
        }
        SoundService.play(R.raw.beep_cash_register, JobActivity.this);
        String message = StringUtil.notEmptyOrElse(jobUpdateMessage.getBody().getMessage(), "Corrida finalizada com sucesso!");
        new AlertDialog.Builder(JobActivity.this)
                .setTitle(R.string.attention)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    finish();
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Started after a successful finish send, and cancelled by any matching status message.
     */
    private void startJobFinishTimeout() {

        handler.postDelayed(timeoutRunnable, JOB_FINISH_TIMEOUT_MILIS);
    }

    /**
     * removeCallbacks does nothing when no callback is posted.
     */
    private void stopJobFinishTimeout() {

        try {
            handler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
            // nao faz nada
        }
    }

    /**
     * No verdict arrived in time, so the driver can press finish again.
     */
    private void onJobFinishTimeout() {
        enableFinishButton();
        Toast.makeText(this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Blocks a second finish while the server's answer is pending.
     */
    public void disableFinishButtonWaitingFinish() {

        finishButton.setEnabled(false);
        finishButton.setText("Aguardando Finalização...");
    }

    public void enableFinishButton() {

        finishButton.setEnabled(true);
        finishButton.setText("Finalizar");
    }

    /**
     * Base messages come from the saved jobMessageToBaseList; if none is saved there is nothing to
     * show. Before the trip starts, a first passenger with a mobile number adds the call option.
     */
    private void showSendMessageToBaseDialog() {

        List<String> messageToBaseList = Preferences.getInstance(this).getObject("jobMessageToBaseList", ArrayList.class);
        if (messageToBaseList == null) {
            Toast.makeText(this, "Nenhuma mensagem disponível.", Toast.LENGTH_SHORT).show();
            return;
        }

        if ((job.getStatus().equals("Aceita") || job.getStatus().equals("Previsao") || job.getStatus().equals("No Local")) && !StringUtil.isNullOrEmpty(firstPassenger.getMobile())) {
            messageToBaseList.add(CALL_PASSENGER_MESSAGE_TO_BASE);
        }

        new AlertDialog.Builder(this)
            .setTitle("Mensagem para Base")
            .setItems(messageToBaseList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String messageToBase = messageToBaseList.get(which);
                    // Entries containing digitar mensagem, in any case, ask for free text that is
                    // sent along with the entry.
                    if (messageToBase.toLowerCase().contains("digitar mensagem")) {
                        showSendMessageToBaseInputDialog(messageToBase);
                    } else if (messageToBase.equals(CALL_PASSENGER_MESSAGE_TO_BASE)) {
                        callPassenger();
                    } else {
                        sendMessageToBase(messageToBase, null);
                    }
                }
            })
            .setCancelable(false)
            .setNegativeButton(android.R.string.cancel, null)
        .show();
    }

    private void callPassenger() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_PASSENGER);
        } else {
            // Dials the first passenger's mobile directly. Without CALL_PHONE it asks first, and a
            // grant re-enters this method.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + firstPassenger.getMobile())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Resumes the action whose permission was just granted; a denial does nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_CALL_PASSENGER:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPassenger();
                }
                break;
            case PERMISSION_REQUEST_SCAN_VOUCHER:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanVoucher();
                }
                break;
            default:
                break;
        }
    }

    private void showSendMessageToBaseInputDialog(String messageToBase) {

        View content = getLayoutInflater().inflate(R.layout.alertdialog_edittext, null);
        // The free-text input in this layout reuses the priceEditText id.
        EditText dialogEditText = content.findViewById(R.id.priceEditText);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle("Digitar Mensagem")
            .setView(content)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String userMessage = dialogEditText.getText().toString();
                    sendMessageToBase(messageToBase, userMessage);
                }
            })
            .setCancelable(false)
            .setNegativeButton(android.R.string.cancel, null)
        .create();

        UIUtil.addAppStandardWindowFlags(alertDialog.getWindow());
        alertDialog.show();
    }

    /**
     * Runs without a progress dialog; the result is reported only by toast.
     */
    private void sendMessageToBase(String messageToBase, String userMessage) {

        TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {
            @Override
            public RemoteServiceResponse doInBackground() {
                return RemoteService.postMessage(new MessageBuilder(JobActivity.this).createMessageToBaseMessage(messageToBase, userMessage), JobActivity.this);
            }
            @Override
            public void onComplete(RemoteServiceResponse remoteServiceResponse) {
                if (remoteServiceResponse.isSuccess()) {
                    Toast.makeText(JobActivity.this, "Mensagem enviada.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(JobActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    private void playSound(int soundResId) {

        // Releases any previous player before creating the next one, so only one sound plays at a
        // time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, soundResId);
        mediaPlayer.start();
    }

    /**
     * Passengers not yet picked up.
     */
    private List<JobPassenger> passengersToEmbark() {

        List<JobPassenger> passengersToEmbark = new ArrayList<>();
        for (JobPassenger jobPassenger : jobPassengers) {
            if (jobPassenger.getEmbarkedAt() == null) {
                passengersToEmbark.add(jobPassenger);
            }
        }
        return passengersToEmbark;
    }

    /**
     * Passengers not yet dropped off, including those not yet picked up; e.g. A done, B aboard and
     * C waiting give [B, C].
     */
    private List<JobPassenger> passengersToDisembark() {

        List<JobPassenger> passengersToDisembark = new ArrayList<>();
        for (JobPassenger jobPassenger : jobPassengers) {
            if (jobPassenger.getDisembarkedAt() == null) {
                passengersToDisembark.add(jobPassenger);
            }
        }
        return passengersToDisembark;
    }

    /**
     * Passengers missing either the pickup or the drop-off stamp.
     */
    private List<JobPassenger> passengersToEmbarkOrDisembark() {

        List<JobPassenger> passengersToEmbarkOrDisembark = new ArrayList<>();
        for (JobPassenger jobPassenger : jobPassengers) {
            if ((jobPassenger.getEmbarkedAt() == null) || (jobPassenger.getDisembarkedAt() == null)) {
                passengersToEmbarkOrDisembark.add(jobPassenger);
            }
        }
        return passengersToEmbarkOrDisembark;
    }

    /**
     * Single-passenger jobs use firstPassenger; otherwise the tab index picks from jobPassengers.
     */
    private JobPassenger getCurrentPassenger() {

        JobPassenger passengerToEmbarkOrDisembark = null;
        if (jobPassengers.size() == 1) {
            passengerToEmbarkOrDisembark = firstPassenger;
        } else {
            passengerToEmbarkOrDisembark = jobPassengers.get(currentPassengerTab);
        }
        return passengerToEmbarkOrDisembark;
    }

    /**
     * First passenger in id order with no drop-off time, or null when everyone has been dropped
     * off.
     */
    private JobPassenger getFirstPassengerNotDisembarked() {

        for (JobPassenger passenger : jobPassengers) {
            if (passenger.getDisembarkedAt() == null) {
                return passenger;
            }
        }
        return null;
    }

    /**
     * True when exactly one passenger is still incomplete and that passenger has this passenger's
     * id.
     */
    private boolean isPassengerLastToEmbarkOrDisembark(JobPassenger jobPassenger) {

        List<JobPassenger> passengersToEmbarkOrDisembark = passengersToEmbarkOrDisembark();
        return (passengersToEmbarkOrDisembark.size() == 1 && passengersToEmbarkOrDisembark.get(0).getPassengerId().equals(jobPassenger.getPassengerId()));
    }

    /**
     * True for an empty list.
     */
    private boolean isAllPassengersAlreadyEmbarkedAndDisembarked() {

        for (JobPassenger jobPassenger : jobPassengers) {
            if ((jobPassenger.getEmbarkedAt() == null) || (jobPassenger.getDisembarkedAt() == null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<item id>, and the item
     * id equals the position by default, so this finds a page's fragment without keeping
     * references.
     */
    private Fragment getViewPagerFragment(int index) {

        int viewId = R.id.viewPager;
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewId + ":" + index);
    }

    /**
     * One page per passenger, titled 1, 2 and so on by position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager has no fragment for that page yet.
            return JobPassengerFragment.newInstance(jobPassengers.get(position));
        }

        @Override
        public int getCount() {
            return jobPassengers.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return String.valueOf(position + 1);
        }
    }

    /**
     * Callback from the decimal masks, given the digit value before division.
     */
    interface DecimalMaskValueChangeListener {
        void execute(double doubleValue);
    }
}
