/*
 * Shows an incoming job or job offer to the driver, lets them accept or reject it, and answers for
 * them when a timer runs out. Callers build the launch intent with one of the static intent
 * methods; onCreate binds the views and then setup loads the job, picks the button set, optionally
 * starts the map, and starts the timeout timer and the alert sound. The map callback places the
 * markers once the camera first goes idle. Each answer path stops the sound and the timer, posts a
 * message through TaskExecutor and finishes. The static isOfferingNewJob flag is set at the end of
 * setup and cleared in onDestroy.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewJobGoogleMapActivity extends MessageAwareActivity implements OnMapReadyCallback {

    /**
     * Tag used by every Log.e call in this class.
     */
    private static final String TAG = NewJobGoogleMapActivity.class.getSimpleName();

    /**
     * Static, so it is shared by all instances and readable through isOfferingNewJob() without a
     * reference to the activity; true only between a setup that got past the job lookup and
     * onDestroy.
     */
    private static boolean isOfferingNewJob;

    private View spacingView;
    private TextView titleTextView;
    private FrameLayout mapLayout;
    private WebView mapWebView;
    private LinearLayout detailsLayout;
    private TextView originTextView;
    private TextView timeAndDistanceTextView;
    private TextView paymentTypeTextView;
    private LinearLayout acceptRejectLayout;
    private Button rejectButton;
    private Button acceptButton;
    private LinearLayout yesNoLayout;
    private Button noButton;
    private Button yesButton;

    /**
     * True when the job type is "OFERTA"; it picks the yes/no buttons, the offer sound and
     * vibration, and a timeout that closes the screen without sending anything.
     */
    private boolean isJobOffer;
    private Job job;
    /**
     * Either loaded from the local store by qru or converted from the passengers inside a passed
     * Job; only the first entry is ever used.
     */
    private List<JobPassenger> jobPassengers;
    /**
     * First passenger, or null when the list is empty; its origin coordinates drive the origin
     * text, the payment text and the passenger marker.
     */
    private JobPassenger firstPassenger;
    private GoogleMap map;
    /**
     * Read from preferences only when the map is shown; sendApiErroMessage sends it with the api
     * error message.
     */
    private String mapKey;

    /**
     * Created near the end of setup; if setup returns early it stays null, and the removeCallbacks
     * call in stopJobTimer then throws a NullPointerException that the empty catch swallows.
     */
    private Handler handler;

    /**
     * Kept in a field so stopJobTimer can remove the same instance that startJobTimer posted.
     */
    private Runnable jobTimeoutRunnable = () -> onJobTimeout();

    /**
     * Kept so onDestroy can dismiss a dialog that is still showing and it does not outlive the
     * activity's window.
     */
    private AlertDialog rejectJobAlertDialog;

    public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
    public static final String EXTRA_IN_SHOW_MAP = "EXTRA_IN_SHOW_MAP";
    public static final String EXTRA_IN_JOB = "EXTRA_IN_JOB";

    /**
     * The qru variant makes setup load the job and passengers from the local store; in setup a qru
     * extra always wins over a job extra.
     */
    public static Intent intent(String qru, boolean showMap, Context context) {
        Intent intent = new Intent(context, NewJobGoogleMapActivity.class);
        intent.putExtra(EXTRA_IN_QRU, qru);
        intent.putExtra(EXTRA_IN_SHOW_MAP, showMap);
        return intent;
    }

    /**
     * The job travels as a Serializable extra and is used only when no qru extra is present.
     */
    public static Intent intent(Job job, boolean showMap, Context context) {
        Intent intent = new Intent(context, NewJobGoogleMapActivity.class);
        intent.putExtra(EXTRA_IN_JOB, job);
        intent.putExtra(EXTRA_IN_SHOW_MAP, showMap);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, or every findViewById call returns null.
        setContentView(R.layout.new_job_google_map_activity);
        bindViews();
        setup(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout so onJobTimeout cannot run after the screen is gone, then
        // silences the alert and clears the static flag.
        stopJobTimer();
        SoundService.stopPlaying(this);
        if (rejectJobAlertDialog != null && rejectJobAlertDialog.isShowing()) {
            rejectJobAlertDialog.dismiss();
        }
        isOfferingNewJob = false;
    }

    private void bindViews() {
        spacingView = findViewById(R.id.spacingView);
        titleTextView = findViewById(R.id.titleTextView);
        mapLayout = findViewById(R.id.mapLayout);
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
     * Loads the job, sets up the layout for offer or regular job and for map or no map, wires the
     * buttons, and starts the timer and the sound; a missing job shows a toast and finishes before
     * any of that.
     */
    private void setup(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        //pode abrir somente passando o qru da corrida, ou passando o objeto job
        String passedQru = intent.getStringExtra(EXTRA_IN_QRU);
        // No qru extra: fall back to the Serializable job; if neither extra is present, job stays
        // null and the screen closes below.
        if (passedQru == null) {
            if (intent.hasExtra(EXTRA_IN_JOB)) {
                job = (Job) intent.getSerializableExtra(EXTRA_IN_JOB);
                //converte os jobMessagePassenger em jobPassenger
                jobPassengers = new ArrayList<>();
                // Each JobMessagePassenger is copied into a new JobPassenger, so the rest of the
                // class handles both launch paths the same way.
                for (JobMessagePassenger jobMessagePassenger : job.getPassengers()) {
                    JobPassenger jobPassenger = new JobPassenger();
                    JobPassenger.copyPassengerDataFromJobMessagePassenger(jobMessagePassenger, jobPassenger);
                    jobPassengers.add(jobPassenger);
                }
                // The list was just created, so the null check never fails here and only the size
                // matters.
                firstPassenger = jobPassengers != null && jobPassengers.size() > 0 ? jobPassengers.get(0) : null;
            }
        } else {
            // The lookup may find nothing, in which case job is null and the check below closes
            // the screen.
            job = Job.findByQru(passedQru);
            jobPassengers = JobPassenger.findAllByQruOrderByPassengerId(passedQru);
            firstPassenger = jobPassengers != null && jobPassengers.size() > 0 ? jobPassengers.get(0) : null;
        }
        if (job == null) {
            Toast.makeText(this, "Solicitação não encontrada.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Clears any stored logs for this qru every time the screen opens for it.
        JobLog.deleteAllByQru(job.getQru()); //limpar os logs
        // Offers show only the yes/no buttons; regular jobs show only accept/reject.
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
        boolean showMap = intent.getBooleanExtra(EXTRA_IN_SHOW_MAP, false);
        // Map mode: the spacer goes away, the map loads asynchronously and calls onMapReady, and
        // the details block is filled from the first passenger.
        if (showMap) {
            spacingView.setVisibility(View.GONE);
            mapKey = Preferences.getInstance(this).getMapKey();
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
            mapFragment.getMapAsync(this);
            // Hidden by default and shown again only when the job has a non-empty ETA label.
            timeAndDistanceTextView.setVisibility(View.GONE);
            // Both origin coordinates must be present; otherwise the origin and payment lines are
            // hidden.
            if (firstPassenger != null && (firstPassenger.getLatitudeOrigin() != null && firstPassenger.getLongitudeOrigin() != null)) {
                originTextView.setText("Origem: " + firstPassenger.getAddressOrigin());
                if (!StringUtil.isNullOrEmpty(job.getEtaLabel())) {
                    timeAndDistanceTextView.setText(job.getEtaLabel());
                    timeAndDistanceTextView.setVisibility(View.VISIBLE);
                }
                paymentTypeTextView.setText("Pagamento: " + job.getPaymentType());
                // Payment stays visible only when the job allows it to be shown on the offer.
                if (!job.isShowPaymentOnJobOffer()) {
                    paymentTypeTextView.setVisibility(View.GONE);
                }
            } else {
                originTextView.setVisibility(View.GONE);
                paymentTypeTextView.setVisibility(View.GONE);
            }
            // Runs after both branches, so the origin line is always hidden in map mode, even when
            // its text was set above; the passenger marker shows the origin instead.
            originTextView.setVisibility(View.GONE); //não repetir origem que vai aparecer no mapa
        } else {
            // Without a map, both the map and the details block are hidden and only the title and
            // buttons remain.
            mapLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
        }
        rejectButton.setOnClickListener(v -> confirmRejectJob());
        acceptButton.setOnClickListener(v -> acceptJob());
        noButton.setOnClickListener(v -> rejectJobOffer());
        yesButton.setOnClickListener(v -> acceptJobOffer());
        // Created on the thread running onCreate, so the timeout runnable also runs on the UI
        // thread and may touch views and call finish.
        handler = new Handler();
        // The timer starts only after the buttons are wired, so any answer can cancel it.
        startJobTimer();
        // Offers use a fixed ring resource plus a vibration; regular jobs use the sound resource
        // chosen in preferences.
        if (isJobOffer) {
            SoundService.playLooping(R.raw.ring_3, false, this);
            DeviceUtil.vibrate(this, 1000);
        } else {
            SoundService.playLooping(Preferences.getInstance(this).getJobSoundResId(), true, this);
        }
        // Set last, so a setup that closed the screen early never raises the flag.
        isOfferingNewJob = true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Zoom controls are turned off, and markers wait for the first camera idle event.
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnCameraIdleListener(() -> {
            // The listener removes itself, so later idle events, including the one after
            // showMarkers moves the camera, do not add duplicate markers.
            map.setOnCameraIdleListener(null);
            showMarkers();
        });
    }

    /**
     * Adds a taxi marker from the app's last known location and a passenger marker from the first
     * passenger's origin, then frames the camera on whichever exist.
     */
    private void showMarkers() {
        Location lastLocation = TaxifoneDriverApplication.getLastLocation();
        // With neither a taxi location nor a full passenger origin, there is nothing to draw, so
        // only a toast is shown.
        if (lastLocation == null && (firstPassenger == null || firstPassenger.getLatitudeOrigin() == null || firstPassenger.getLongitudeOrigin() == null)) {
            Toast.makeText(this, "Não há coordenadas para exibir mapa.", Toast.LENGTH_SHORT).show();
            return;
        }
        LatLng taxiPosition = null;
        // The taxi marker is added only when the application has a last location.
        if (lastLocation != null) {
            taxiPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            map.addMarker(new MarkerOptions()
                    .position(taxiPosition)
                    .icon(createTaxiMarkerBitmap()));
        }
        if (firstPassenger != null && firstPassenger.getLatitudeOrigin() != null && firstPassenger.getLongitudeOrigin() != null) {
            LatLng passengerPosition = new LatLng(firstPassenger.getLatitudeOrigin(), firstPassenger.getLongitudeOrigin());
            map.addMarker(new MarkerOptions()
                    .position(passengerPosition)
                    .icon(createPassengerMarkerBitmap()));
            // Passenger only: center on the passenger at zoom level 18 with an animated move.
            if (taxiPosition == null) {
                //somente a do passageiro, ajusta mapa so pra essa posição
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(passengerPosition, 18);
                map.animateCamera(cameraUpdate);
            } else {
                //ajusta mapa para aparecer tudo
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(taxiPosition)
                        .include(passengerPosition)
                        .build();
                // Converts 50 dp to pixels; for example, density 2.0 gives 100 px of padding on
                // each side.
                int padding = (int) (50 * getResources().getDisplayMetrics().density); // padding in pixels (50 dp)
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
                // This overload takes the map's width and height explicitly, read from the
                // fragment's view, instead of working them out from the map's own layout.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, mapFragment.getView().getWidth(), mapFragment.getView().getHeight(), padding);
                map.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Both markers are 40 by 40 dp, scaled from PNG files in the app's assets folder.
     */
    private BitmapDescriptor createTaxiMarkerBitmap() {
        return createMarkerBitmapFromAssets(40, 40, "ic_taxi_marker_2.png");
    }

    private BitmapDescriptor createPassengerMarkerBitmap() {
        return createMarkerBitmapFromAssets(40, 40, "ic_passenger_marker.png");
    }

    /**
     * try-with-resources closes the asset stream after decoding; an IOException (for example, a
     * missing asset) is rethrown unchecked and propagates out of showMarkers.
     */
    private BitmapDescriptor createMarkerBitmapFromAssets(int width, int height, String assetName) {
        try (InputStream assetStream = getAssets().open(assetName)) {
            Bitmap markerBitmap = BitmapFactory.decodeStream(assetStream);
            return scaleMarkerBitmap(width, height, markerBitmap);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sizes are multiplied by the screen density and truncated to int; at density 2.625, 40 dp
     * becomes exactly 105 px. Passing false turns bilinear filtering off for the scale.
     */
    private BitmapDescriptor scaleMarkerBitmap(int width, int height, Bitmap markerBitmap) {
        float density = getResources().getDisplayMetrics().density;
        int newWidth = (int) (width * density);
        int newHeight = (int) (height * density);
        Bitmap resized = Bitmap.createScaledBitmap(markerBitmap, newWidth, newHeight, false);
        return BitmapDescriptorFactory.fromBitmap(resized);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; "no" only closes it, while the timer
     * and the sound keep running.
     */
    private void confirmRejectJob() {
        rejectJobAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.attention)
                .setMessage("Confirma a rejeição da solicitação?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rejectJob();
                    }
                })
                .setNegativeButton(android.R.string.no, null).create();
        rejectJobAlertDialog.show();
    }

    /**
     * Sound and timer stop before the request is sent, so a timeout cannot also report no answer
     * while the rejection is in flight.
     */
    private void rejectJob() {
        SoundService.stopPlaying(this);
        stopJobTimer();
        TaskExecutor.getInstance()
                .queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {
                           @Override
                           public RemoteServiceResponse doInBackgroundOverride() {
                               //envia a atualizacao
                               MessageBuilder builder = new MessageBuilder(activity);
                               return RemoteService.postMessage(builder.createJobUpdateMessage(job.getQru(), "Rejeitada"), activity);
                           }

                           @Override
                           public void onCompleteOverride(RemoteServiceResponse response) {
                               // The status is saved locally only when the server accepted the
                               // message; the screen closes either way, with a toast on failure.
                               if (response.isSuccess()) {
                                   job.setStatus("Rejeitada");
                                   job.save();
                                   finish();
                               } else {
                                   finish();
                                   Toast.makeText(NewJobGoogleMapActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                               }
                           }
                       }
                        , Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Declining an offer is local only: no message is sent, the screen just closes.
     */
    private void rejectJobOffer() {
        SoundService.stopPlaying(this);
        stopJobTimer();
        finish();
    }

    /**
     * Sends the acceptance in the background; on success it saves the status, resets the taximeter
     * and switches the driver status to "EM CORRIDA", all before returning true.
     */
    private void acceptJob() {
        try {
            SoundService.stopPlaying(this);
            stopJobTimer();
            TaskExecutor.getInstance()
                    .queue(new ProgressDialogTask<Boolean>(this, "Carregando...") {
                               @Override
                               public Boolean doInBackgroundOverride() {
                                   try {
                                       //envia a atualizacao
                                       MessageBuilder builder = new MessageBuilder(activity);
                                       if (RemoteService.postMessage(builder.createJobUpdateMessage(job.getQru(), "Aceita"), activity).isSuccess()) {
                                           job.setStatus("Aceita");
                                           job.save();
                                           //zerar o taximetro ao aceitar a corrida
                                           Taximeter.clearTaximeter(activity);
                                           //atualizar o status para corrida
                                           TaxifoneDriverStatus.change("EM CORRIDA", job.getQru(), NewJobGoogleMapActivity.this);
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
                                       // Null-safe, so a null result cannot cause a
                                       // NullPointerException when it is unboxed.
                                       if (success != null && success) {
                                           finish();
                                           // The job screen opens with the same qru right after
                                           // this one finishes.
                                           startActivity(JobActivity.intent(job.getQru(), NewJobGoogleMapActivity.this));
                                       } else {
                                           finish();
                                           Toast.makeText(NewJobGoogleMapActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                                       }
                                   } catch (Exception e) {
                                       Log.e(TAG, "erro inesperado", e);
                                       TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar corrida", e));
                                   }
                               }
                           }
                            , Preferences.getInstance().getHttpTotalTimeout());
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
            TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar corrida", e));
        }
    }

    /**
     * Posts a select-pendency message for the offer; a null response stands for an exception in
     * the background step.
     */
    private void acceptJobOffer() {
        try {
            SoundService.stopPlaying(this);
            stopJobTimer();
            TaskExecutor.getInstance()
                    .queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {
                               @Override
                               public RemoteServiceResponse doInBackgroundOverride() {
                                   try {
                                       //envia a atualizacao
                                       MessageBuilder builder = new MessageBuilder(activity);
                                       return RemoteService.postMessage(builder.createSelectPendencyMessage(job.getQru()), activity);
                                   } catch (Exception e) {
                                       Log.e(TAG, "erro inesperado", e);
                                       TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar oferta de corrida", e));
                                       return null;
                                   }
                               }

                               @Override
                               public void onCompleteOverride(RemoteServiceResponse response) {
                                   try {
                                       // On failure the screen stays open with a toast, but the
                                       // sound and the timer are already stopped, so only a new
                                       // tap or leaving the screen ends it.
                                       if (response != null && response.isSuccess()) {
                                           finish();
                                       } else {
                                           Toast.makeText(NewJobGoogleMapActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                                       }
                                   } catch (Exception e) {
                                       Log.e(TAG, "erro inesperado", e);
                                       TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar oferta de corrida", e));
                                   }
                               }
                           }
                            , Preferences.getInstance().getHttpTotalTimeout());
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
            TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar oferta de corrida", e));
        }
    }

    private void startJobTimer() {
        // Delay in milliseconds is 1000 times the configured seconds; for example, 30 seconds
        // gives 30000 ms.
        handler.postDelayed(jobTimeoutRunnable, 1000 * Preferences.getInstance(this).getJobTimeoutSecs());
    }

    private void stopJobTimer() {
        try {
            // The empty catch also covers a null handler when setup returned before creating it.
            handler.removeCallbacks(jobTimeoutRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Called by the handler when the driver did not answer in time; the sound always stops first.
     */
    private void onJobTimeout() {
        SoundService.stopPlaying(this);
        //se for uma oferta de corrida não enviar mensagem, apenas fechar a tela
        if (isJobOffer) {
            finish();
        } else {
            TaskExecutor.getInstance()
                    .queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {
                               @Override
                               public RemoteServiceResponse doInBackgroundOverride() {
                                   //enviar a mensagem de volta sem resposta
                                   MessageBuilder builder = new MessageBuilder(activity);
                                   // The no-answer message also carries the current volume percent
                                   // from DeviceUtil.
                                   return RemoteService.postMessage(builder.createJobUpdateMessageNoAnswer(job.getQru(), DeviceUtil.getCurrentVolumePercent(5, NewJobGoogleMapActivity.this)), activity);
                               }

                               @Override
                               public void onCompleteOverride(RemoteServiceResponse response) {
                                   // The "Sem Resposta" status is saved only when the message was
                                   // delivered; the screen closes in both cases.
                                   if (response.isSuccess()) {
                                       job.setStatus("Sem Resposta");
                                       job.save();
                                       finish();
                                   } else {
                                       Toast.makeText(NewJobGoogleMapActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                                       finish();
                                   }
                               }
                           }
                            , Preferences.getInstance().getHttpTotalTimeout());
        }
    }

    /**
     * Empty on purpose: the back button does nothing, so the screen ends only through a button,
     * the timeout or a failed lookup.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Lets other code check, without an instance, whether a job screen is currently showing.
     */
    public static boolean isOfferingNewJob() {
        return isOfferingNewJob;
    }

    /**
     * Reports a map API error tagged "google_maps" together with mapKey; it uses SimpleTask
     * instead of ProgressDialogTask and does nothing with the response.
     */
    private void sendApiErroMessage() {
        TaskExecutor.getInstance().queue(new SimpleTask<RemoteServiceResponse>(this) {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                MessageBuilder builder = new MessageBuilder(activity);
                return RemoteService.postMessage(builder.createApiErrorMessage("google_maps", mapKey), activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse response) {
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

}
