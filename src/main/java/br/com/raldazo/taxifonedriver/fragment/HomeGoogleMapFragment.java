/*
 * Shows the driver's home screen. It is either a Google map with the taxi marker, plus a pickup or
 * drop-off marker when a job is current, or a colored status button when the home-map setting is
 * off and no job is current. The map arrives asynchronously: onMapReady stores it, onMapLoaded
 * sets isMapLoaded, and drawing calls made before that are parked in the single
 * onMapLoadedCallback slot and replayed once. Location, status and discount updates arrive as
 * EventBus events only between onStart and onStop, and showLocation checks them against the last
 * drawn positions before redrawing. Discount views are driven through a HomeFragmentDelegate, and
 * messages to the base are picked from Preferences lists and posted through TaskExecutor.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.delegate.HomeFragmentDelegate;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.event.StatusChangeEvent;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.PaResponse;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.service.TaxifoneServiceClient;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both map callbacks itself: getMapAsync(this) leads to onMapReady, which registers
 * this fragment as the loaded callback, so onMapLoaded always follows onMapReady.
 */
public class HomeGoogleMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private static final String TAG = HomeGoogleMapFragment.class.getSimpleName();
    /**
     * Null until onMapReady runs; drawing code only touches it after isMapLoaded is true, and that
     * flag is set later than this field.
     */
    private GoogleMap map;
    private FrameLayout mapLayout;
    /**
     * Last taxi and destination positions stored by showLocation; locationsHasChanged compares
     * incoming values against these, and a null destination means only the taxi was drawn.
     */
    private Location taxiLocation;
    private Location destinationLocation;
    private LinearLayout changeStatusLayout;
    private FrameLayout changeStatusButtonFrameLayout;
    private Button changeStatusButton;
    private TextView statusLabelTextView;
    private FloatingActionButton textMessageFab;
    private FloatingActionButton discountFab;    
    private FrameLayout discountFabLayout;
    private TextView discountFabTextView;
    /**
     * Set true only in onMapLoaded and reset in onCreateView; every drawing path checks it before
     * using the map.
     */
    private boolean isMapLoaded;
    /**
     * Holds at most one pending draw to run once the map loads; each deferral overwrites it, so
     * only the most recent deferred taxi, taxi-and-destination or PA draw survives.
     */
    private GoogleMap.OnMapLoadedCallback onMapLoadedCallback;
    ImageButton themeLightButton;
    ImageButton themeDarkButton;
    private Marker taxiMarker;
    private Marker destinationMarker;
    /**
     * Created per view in onCreateView; its overrides give the delegate the host context, activity
     * and discount views, so it can update them without holding its own references.
     */
    private HomeFragmentDelegate homeFragmentDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_google_map_fragment, container, false);
        this.mapLayout = view.findViewById(R.id.mapLayout);
        this.themeLightButton = view.findViewById(R.id.themeLightButton);
        this.themeDarkButton = view.findViewById(R.id.themeDarkButton);
        this.changeStatusLayout = view.findViewById(R.id.changeStatusLayout);
        this.changeStatusButtonFrameLayout = view.findViewById(R.id.changeStatusButtonFrameLayout);
        this.changeStatusButton = view.findViewById(R.id.changeStatusButton);
        this.statusLabelTextView = view.findViewById(R.id.statusLabelTextView);
        this.discountFab = view.findViewById(R.id.discountFab);
        this.discountFabLayout = view.findViewById(R.id.discountFabLayout);
        this.discountFabTextView = view.findViewById(R.id.discountFabTextView);
        this.textMessageFab = view.findViewById(R.id.textMessageFab);
        this.homeFragmentDelegate = new HomeFragmentDelegate() {
            @Override
            protected Context getContext() {
                return HomeGoogleMapFragment.this.getContext();
            }

            @Override
            protected Activity getActivity() {
                return HomeGoogleMapFragment.this.getActivity();
            }

            @Override
            protected FrameLayout getDiscountFabLayout() {
                return HomeGoogleMapFragment.this.discountFabLayout;
            }

            @Override
            protected TextView getDiscountFabTextView() {
                return HomeGoogleMapFragment.this.discountFabTextView;
            }

            @Override
            protected FloatingActionButton getDiscountFab() {
                return HomeGoogleMapFragment.this.discountFab;
            }

        };
        // Both theme buttons do the same toggle; only one of them is visible at a time, chosen
        // below from the saved theme name.
        this.themeLightButton.setOnClickListener(clickedView -> {
            this.homeFragmentDelegate.toggleTheme();
        });
        this.themeDarkButton.setOnClickListener(clickedView -> {
            this.homeFragmentDelegate.toggleTheme();
        });
        view.findViewById(R.id.currentLocationButton).setOnClickListener(clickedView -> {
            // Forces a redraw so the camera recenters on the taxi even when its position has not
            // changed since the last draw.
            this.showLocation(TaxifoneLocationService.getLastLocation(), true);
        });
        view.findViewById(R.id.showMapFab).setOnClickListener(clickedView -> {
            this.homeFragmentDelegate.toggleMap();
        });
        this.discountFab.setOnClickListener(clickedView -> {
            this.homeFragmentDelegate.showDiscountSelectDialog();
        });
        this.textMessageFab.setOnClickListener(clickedView -> {
            this.prepareSendMessageToBaseDialog();
        });
        this.changeStatusButton.setOnClickListener(clickedView -> {
            // The status change dialog is owned by HomeActivity and reached through its static
            // instance.
            HomeActivity.getInstance().showChangeStatusDialog();
        });
        // The description label starts hidden; showStatus reveals it only when a non-empty
        // description exists.
        this.statusLabelTextView.setVisibility(View.GONE);

        // O mapa e carregado de forma assincrona
        isMapLoaded = false;
        // isMapLoaded was reset just above, so a recreated view cannot draw on a map that has not
        // loaded yet; the callback comes back to onMapReady on this fragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);

        // Atualiza a aparencia de acordo com o app theme
        String appThemeName = Preferences.getInstance(getContext()).getAppThemeName();
        // The light theme offers the dark button and vice versa; any theme name other than the
        // light one gets the dark background and button.
        if (appThemeName.equals(AppThemeService.APP_THEME_NAME_LIGHT)) {
            this.themeLightButton.setVisibility(View.GONE);
            this.themeDarkButton.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.home_fragment_bg_light);
        } else {
            this.themeLightButton.setVisibility(View.VISIBLE);
            this.themeDarkButton.setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.home_fragment_bg_dark);            
        }
        // Also called in onStart, so the discount views are refreshed both when the view is built
        // and each time the fragment becomes visible.
        this.homeFragmentDelegate.updateDiscount();
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        String appThemeName = Preferences.getInstance(getContext()).getAppThemeName();
        if (appThemeName.equals(AppThemeService.APP_THEME_NAME_DARK)) {            
            // The custom map style is applied only in the dark theme; the light theme keeps the
            // default map style.
            this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.google_map_style));
        }
        this.map.getUiSettings().setZoomControlsEnabled(false);
        // onMapLoaded fires after the map has rendered, and that is the only place isMapLoaded
        // becomes true.
        this.map.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        // Unregisters itself, then runs the pending draw, if any, and clears the slot so it cannot
        // run a second time.
        isMapLoaded = true;
        map.setOnMapLoadedCallback(null);
        if (onMapLoadedCallback != null) {
            onMapLoadedCallback.onMapLoaded();
            onMapLoadedCallback = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only while started; a sticky ShowTaxiAndDestinationEvent posted
        // while the fragment was stopped is delivered during this register call.
        EventBus.getDefault().register(this);
        this.homeFragmentDelegate.updateDiscount();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, location and status events are no longer received, so the screen reflects
        // only state read again in onStart and onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Verifica se o mapa da tela inicial deve ser mostrado os localizacao do taxi atual.
        if (!Preferences.getInstance().getShowMapOnHomeScreen() && StringUtil.isNullOrEmpty(Preferences.getInstance(this.getContext()).getCurrentJobQru())) {
             // Esconde o mapa e mostra o botao de mudar status.
             this.mapLayout.setVisibility(View.GONE);
            // Status mode: the map layout is hidden and showStatus fills the status button from
            // the current driver status.
            this.changeStatusLayout.setVisibility(View.VISIBLE);
            this.showStatus();
        } else {
            // Mostra o mapa com a localizacao atual do taxi
            this.mapLayout.setVisibility(View.VISIBLE);
            // Map mode: forceReDraw is false, so nothing is redrawn when the location matches what
            // was last drawn, and nothing at all before the map has loaded, because showLocation
            // drops rather than defers.
            this.changeStatusLayout.setVisibility(View.GONE);
            this.showLocation(TaxifoneLocationService.getLastLocation(), false);
        }
    }

    private void showStatus() {
        // The background color is chosen from the status text; "NO PA" is matched by prefix so
        // every PA variant shares one color, and unlisted statuses take the final fallback code.
        String status = TaxifoneDriverStatus.getCurrentConsideringNoConnection();
        String htmlColorCode;
        if (status.equals("FORA DE SERVICO") || status.equals("INICIO DE JORNADA")) {
            htmlColorCode = "#FE0F0F";
        } else if (status.equals("LIVRE")) {
            htmlColorCode = "#3BC027";
        } else if (status.equals("OCUPADO")) {
            htmlColorCode = "#FE9505";
        } else if (status.equals("EM CORRIDA")) {
            htmlColorCode = "#2CA6FE";
        } else if (status.startsWith("NO PA")) {
            htmlColorCode = "#3BC027";
        } else if (status.equals("FIM DE JORNADA") || status.equals("SEM CONEXÃO")) {
            htmlColorCode = "#FE0F0F";
        } else {
            htmlColorCode = "#777777";
        }
        this.changeStatusButtonFrameLayout.setBackgroundColor(Color.parseColor(htmlColorCode));
        this.changeStatusButton.setText(status);
        // The label is shown only for a non-empty description, so a status without one leaves just
        // the button.
        String statusDescription = TaxifoneDriverStatus.getCurrentDescriptionConsideringNoConnection();
        if (StringUtil.isNullOrEmpty(statusDescription)) {
            this.statusLabelTextView.setVisibility(View.GONE);
        } else {
            this.statusLabelTextView.setText(statusDescription);
            this.statusLabelTextView.setVisibility(View.VISIBLE);
        }
        StatusMessage statusMessage = StatusMessage.getLastOne();
        // When the last status message names a PA, the async task fetches its details and draws it
        // on the map; otherwise the map is cleared so an earlier PA circle does not stay behind
        // the status layout.
        if (statusMessage != null && StringUtil.isNotNullOrEmpty(statusMessage.getBody().getDrawPa())) {
            // O PA tambem deve aparecer desenhado no mapa.
            new DrawPaAsyncTask(statusMessage.getBody().getDrawPa(), statusMessage.getBody().getPaVersion(), this).execute();
        } else {
            // map is still null until onMapReady has run, so clearing is skipped in that window.
            if (map != null) {
                // Limpa o mapa para caso o fundo (mapa) seja visivel remove o PA de antes
                map.clear();
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    //
    // Eventos
    //
    // ----------------------------------------------------------------------------------------
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLocationEvent event) {
        // forceReDraw comes from the sender; true bypasses the change check in showLocation.
        this.showLocation(event.newTaxiLocation, event.forceReDraw);
    }

    /**
     * O evento {@link ShowTaxiAndDestinationEvent} é STICKY porque é possível que 
     * ele seja disparado quando a fragment não está registrada. Nesse caso, ele é
     * entregue quando a fragment se registra no EventBus.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShowTaxiAndDestinationEvent event) {
        // Removed first so the same event is not delivered again the next time the fragment
        // registers in onStart.
        EventBus.getDefault().removeStickyEvent(event);
        this.showTaxiAndDestination(event.taxiLocation, event.destinationLocation, event.destinationIcon);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeGoogleMapFragment.UpdateDiscountEvent event) {
        this.homeFragmentDelegate.updateDiscount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusChangeEvent event) {
        // Redraws the status button, label and PA circle from the latest status state whenever the
        // status changes.
        this.showStatus();
    }

    // ----------------------------------------------------------------------------------------
    //
    // Mostra localizacao do taxi (e do destino se houver)
    //
    // ----------------------------------------------------------------------------------------

    private void showLocation(Location taxiLocation, boolean forceReDraw) {
        // Unlike showTaxi, updates arriving before the map loads are dropped rather than deferred;
        // a later event or resume must supply the location again.
        if (! this.isMapLoaded) {
            return;
        }
        if (taxiLocation == null) {
            return;
        }
        // Procura o destino do job atual.
        String qru = Preferences.getInstance(this.getContext()).getCurrentJobQru();
        // With a current job this check always passes; without one, locations are drawn only when
        // the home-map setting is on.
        if (! Preferences.getInstance().getShowMapOnHomeScreen() && StringUtil.isNullOrEmpty(qru)) {
        	// Se nao tem job atual e a configuracao nao foi setada para mostrar o mapa, nao 
        	// deve fazer nada (qualquer localizacao recebida deve ser desprezada).
            return;
        }
        Location destinationLocation = null;
        String destinationIcon = null;
        // The target marker depends on the current job's status and its first passenger; with no
        // job found, destinationLocation stays null and only the taxi is shown.
        if (qru != null) {
            Job job = Job.findByQru(qru);
            if (job != null) {
                // Only the first passenger in passenger-id order supplies coordinates; other
                // passengers are not shown on the map.
                List<JobPassenger> passengerList = JobPassenger.findAllByQruOrderByPassengerId(qru);
                JobPassenger passenger = null;
                if (passengerList != null && passengerList.size() > 0) {
                    passenger = passengerList.get(0);
                }
                // For "Aceita" or "Previsao" the target is the passenger's pickup point; for
                // "Iniciada" it is the drop-off point; any other status, or a missing latitude or
                // longitude, leaves only the taxi on the map.
                if (passenger != null && (job.getStatus().equals("Aceita") || job.getStatus().equals("Previsao"))) {
                    // Job aceito ou previsao, mostrar o origem no mapa
                    Double latitude = passenger.getLatitudeOrigin();
                    Double longitude = passenger.getLongitudeOrigin();
                    if (latitude != null && longitude != null) {
                        // The Location is built only to carry coordinates for drawing, so its
                        // provider name is left empty.
                        destinationLocation = new Location("");
                        destinationLocation.setLatitude(latitude);
                        destinationLocation.setLongitude(longitude);
                        destinationIcon = "ic_passenger_marker.png";
                    }
                } else if (passenger != null && job.getStatus().equals("Iniciada")) {
                    // Corrida iniciada, mostrar o destino no mapa
                    Double latitude = passenger.getLatitudeDestination();
                    Double longitude = passenger.getLongitudeDestination();
                    if (latitude != null && longitude != null) {
                        destinationLocation = new Location("");
                        destinationLocation.setLatitude(latitude);
                        destinationLocation.setLongitude(longitude);
                        destinationIcon = "ic_destination_marker.png";
                    }
                }
            }
        }
        // Example: the same taxi Location object and still no destination make both checks false,
        // so nothing is redrawn; forceReDraw skips this test entirely.
        if (forceReDraw || locationsHasChanged(taxiLocation, destinationLocation)) {
            // Stored before drawing so the next call compares against these values, even if the
            // posted draw has not run yet.
            this.taxiLocation = taxiLocation;
            this.destinationLocation = destinationLocation;
            String finalDestinationIcon = destinationIcon;
            // The posted lambda reads the fields when it runs, not when posted, so if a later call
            // stores newer values first, the newer ones are drawn.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (this.destinationLocation == null) {
                    this.showTaxi(this.taxiLocation);
                } else {
                    this.showTaxiAndDestination(this.taxiLocation, this.destinationLocation, finalDestinationIcon);
                }
            });
        }
    }

    /**
     * True when exactly one side is null, or both are set and equals returns false; two nulls
     * count as unchanged.
     */
    private boolean locationHasChanged(Location oldLocation, Location newLocation) {
        return (oldLocation == null && newLocation != null) ||
            (oldLocation != null && newLocation == null) ||
            (oldLocation != null && ! oldLocation.equals(newLocation));
    }

    /**
     * Either the taxi or the destination changing is enough to trigger a redraw of both markers.
     */
    private boolean locationsHasChanged(Location taxiLocation, Location destinationLocation) {
        return locationHasChanged(this.taxiLocation, taxiLocation) ||
               locationHasChanged(this.destinationLocation, destinationLocation);
    }

    private void showTaxi(Location location) {
        if (! this.isMapLoaded) {
            // Captures the location so the same call can replay from onMapLoaded, replacing any
            // other pending draw.
            this.onMapLoadedCallback = () -> {
                this.showTaxi(location);
            };
            return;
        }
        if (location == null) {
            return;
        }
        LatLng taxiLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The taxi-only view drops any destination marker left from an earlier job phase.
        this.removeDestinationMarker();
        // One taxi marker is reused across calls; it is created lazily with the scaled asset icon
        // and afterwards only moved.
        if (this.taxiMarker == null) {
        	// Cria o marker do taxi
	        this.taxiMarker = map.addMarker(new MarkerOptions()
	            .position(taxiLatLng)
	            .icon(this.createTaxiMarkerBitmap()));
        } else {
            // Atualiza a posicao do marker do taxi
            this.taxiMarker.setPosition(taxiLatLng);        	
        }
        // Zoom level 16 is used for the taxi-only view; the two-marker view fits a bounding box
        // instead.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(taxiLatLng, 16);
        map.animateCamera(cameraUpdate);
    }

    /**
     * Public and also reached from the sticky event handler, which passes locations straight
     * through without the change check in showLocation.
     */
    public void showTaxiAndDestination(Location taxiLocation, Location destinationLocation, String destinationIcon) {
        if (! this.isMapLoaded) {
            this.onMapLoadedCallback = () -> {
                this.showTaxiAndDestination(taxiLocation, destinationLocation, destinationIcon);
            };
            return;
        }
        LatLng taxiLatLng = new LatLng(taxiLocation.getLatitude(), taxiLocation.getLongitude());
        LatLng destinationLatLng = new LatLng(destinationLocation.getLatitude(), destinationLocation.getLongitude());
        // The taxi marker is moved in place, while the destination marker below is rebuilt on
        // every call because its icon differs between pickup and drop-off.
        if (this.taxiMarker == null) {
        	// Cria o marker do taxi
	        this.taxiMarker = map.addMarker(new MarkerOptions()
	            .position(taxiLatLng)
	            .icon(this.createTaxiMarkerBitmap()));
        } else {
            // Atualiza a posicao do marker do taxi
            this.taxiMarker.setPosition(taxiLatLng);
        }
        this.removeDestinationMarker();
        this.destinationMarker = map.addMarker(new MarkerOptions()
            .position(destinationLatLng)
            .icon(this.createDestinationMarkerBitmap(destinationIcon)));
        // The camera fits both points with 60 dp padding converted to pixels; at density 3.0 that
        // is 180 pixels on each side.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
            .include(taxiLatLng)
            .include(destinationLatLng).build(), (int) (60 * getResources().getDisplayMetrics().density));
        map.animateCamera(cameraUpdate);
    }

    /**
     * Nulling the field after removal makes the next draw create a fresh marker instead of moving
     * a removed one.
     */
    private void removeTaxiMarker() {
        if (this.taxiMarker != null) {
            this.taxiMarker.remove();
            this.taxiMarker = null;
        }
    }

    /**
     * Nulling the field keeps repeated calls harmless and lets showTaxiAndDestination add a new
     * marker afterwards.
     */
    private void removeDestinationMarker() {
        if (this.destinationMarker != null) {
            this.destinationMarker.remove();
            this.destinationMarker = null;
        }
    }

    private BitmapDescriptor createTaxiMarkerBitmap() {
         // Both marker icons use the same 40 by 40 dp size; only the asset name differs.
         return this.createMarkerBitmapFromAssets(40, 40, "ic_taxi_marker_2.png");
    }

    private BitmapDescriptor createDestinationMarkerBitmap(String assetName) {
        return this.createMarkerBitmapFromAssets(40, 40, assetName);
   }

    /**
     * The asset stream is closed by try-with-resources; an asset that cannot be opened becomes an
     * unchecked RuntimeException thrown out of the drawing call.
     */
    private BitmapDescriptor createMarkerBitmapFromAssets(int width, int height, String assetName) {
        try (InputStream assetStream = getActivity().getAssets().open(assetName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(assetStream);
            return this.scaleMarkerBitmap(width, height, bitmap);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    private BitmapDescriptor scaleMarkerBitmap(int width, int height, Bitmap bitmap) {
        // The sizes are dp values: at density 2.0, 40 by 40 becomes an 80 by 80 pixel bitmap,
        // scaled without filtering.
        float density = this.getContext().getResources().getDisplayMetrics().density;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * density), (int) (height * density), false);
        return BitmapDescriptorFactory.fromBitmap(scaledBitmap);
    }
    
    // ----------------------------------------------------------------------------------------
    //
    // Mensagem para base
    //
    // ----------------------------------------------------------------------------------------

    private void prepareSendMessageToBaseDialog() {
        Preferences preferences = Preferences.getInstance();
        // Both lists are read from Preferences with a new empty list as the default when nothing
        // is stored.
        List<String> generalMessageList = preferences.getObject("generalMessageToBaseList", ArrayList.class, new ArrayList<String>());
        // Only a null QRU counts as no job here, and then the general messages alone are offered.
        if (Preferences.getInstance().getCurrentJobQru() == null) {
            this.showSendMessageToBaseDialog(generalMessageList);
        } else {
            List<String> jobMessageList = preferences.getObject("jobMessageToBaseList", ArrayList.class, new ArrayList<String>());
            // Verifica se tem as duas opcoes de mensagem
            if (generalMessageList.isEmpty()) {
                this.showSendMessageToBaseDialog(jobMessageList);
            } else {
                // Tem geral e job, mostra um dialog para escolher o tipo de mensagem (geral ou associado a corrida)
                new TaxifoneAlertDialogBuilder(this.getContext())
                    .setTitle("Mensagem")
                    .setItems(new String[] { "Geral", "Sobre corrida" }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Item 0 is the general list and item 1 the job list, matching the
                            // order of the two labels.
                            List<String> messageList = (i == 0) ? generalMessageList : jobMessageList;
                            HomeGoogleMapFragment.this.showSendMessageToBaseDialog(messageList);
                        }
                    })
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            }
        }
    }

    private void showSendMessageToBaseDialog(final List<String> messageList) {
        // Guards both null and empty lists so the picker is never opened without any choices.
        if (messageList == null || messageList.isEmpty()) {
            Toast.makeText(this.getContext(), "Nenhuma mensagem disponível.", Toast.LENGTH_SHORT).show();
            return;
        }
        new TaxifoneAlertDialogBuilder(this.getContext())
            .setTitle("Mensagem")
            .setItems(messageList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    String messageToBase = messageList.get(i);
                    // Any entry containing "digitar mensagem", in any letter case, opens a text
                    // box; the chosen entry text is still sent together with the typed text.
                    if (messageToBase.toLowerCase().contains("digitar mensagem")) {
                        HomeGoogleMapFragment.this.showSendMessageToBaseInputDialog(messageToBase);
                    } else {
                        HomeGoogleMapFragment.this.sendMessageToBase(messageToBase, null);
                    }
                }
            })
            .setCancelable(false)
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private void showSendMessageToBaseInputDialog(String messageToBase) {
        // The typed text is read only when OK is pressed; cancelling sends nothing and leaves no
        // pending work.
        View layout = this.getLayoutInflater().inflate(R.layout.alertdialog_edittext, null);
        EditText editText = layout.findViewById(R.id.priceEditText);
        new TaxifoneAlertDialogBuilder(this.getContext())
            .setTitle("Digitar Mensagem")
            .setView(layout)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, (inputDialog, i) -> {
                String userMessage = editText.getText().toString();
                this.sendMessageToBase(messageToBase, userMessage);
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private void sendMessageToBase(String messageToBase, String userMessage) {
        // Queued with the HTTP total timeout from Preferences; the message is built and posted in
        // doInBackground, and onComplete reports success or failure with a toast.
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {
            @Override
            public RemoteServiceResponse doInBackground() {
                MessageBuilder messageBuilder = new MessageBuilder(HomeGoogleMapFragment.this.getContext());
                return RemoteService.postMessage(messageBuilder.createMessageToBaseMessage(messageToBase, userMessage),
                        HomeGoogleMapFragment.this.getContext());
            }
            @Override
            public void onComplete(RemoteServiceResponse response) {
                if (response.isSuccess()) {
                    Toast.makeText(HomeGoogleMapFragment.this.getContext(), "Mensagem enviada.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HomeGoogleMapFragment.this.getContext(), R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    // ----------------------------------------------------------------------------------------
    //
    // Eventos 
    //
    // ----------------------------------------------------------------------------------------

    public static class ShowLocationEvent {
    	/**
    	 * Fields are package-private and read directly by the matching onEvent; forceReDraw true
    	 * skips the change check in showLocation.
    	 */
    	Location newTaxiLocation;
    	boolean forceReDraw;

    	public ShowLocationEvent(Location newTaxiLocation, boolean forceReDraw) {
            super();
            this.newTaxiLocation = newTaxiLocation;
            this.forceReDraw = forceReDraw;
        }
    }

    public static class ShowTaxiAndDestinationEvent {
    	/**
    	 * Consumed by the sticky subscriber, which draws both markers directly, so both locations
    	 * are expected to be set.
    	 */
    	Location taxiLocation;
    	Location destinationLocation;
        String destinationIcon;

    	public ShowTaxiAndDestinationEvent(Location taxiLocation, Location destinationLocation, String destinationIcon) {
            super();
            this.taxiLocation = taxiLocation;
            this.destinationLocation = destinationLocation;
            this.destinationIcon = destinationIcon;
        }
    }

    public static class UpdateDiscountEvent {
    	/**
    	 * Carries no data; receiving it only makes the delegate refresh the discount views.
    	 */
    	public UpdateDiscountEvent() {
            super();
        }
    }

    // ----------------------------------------------------------------------------------------
    //
    // Async task
    //
    // ----------------------------------------------------------------------------------------
    
    /**
     * Task para recuperar as informacoes do PA e redesenhar o mapa.
     */
    private static class DrawPaAsyncTask extends AsyncTask<Void, Void, PaResponse> {

        /**
         * paName is the value sent to getPaDetails; paVersion is stored alongside it from the
         * status message.
         */
        private String paName;
        private String paVersion;
        private HomeGoogleMapFragment fragment;

        public DrawPaAsyncTask(String paName, String paVersion, HomeGoogleMapFragment fragment) {
            super();
            this.paName = paName;
            this.paVersion = paVersion;
            this.fragment = fragment;
        }

        /**
         * Runs the PA lookup off the main thread; onPostExecute then draws the result on the main
         * thread.
         */
        @Override
        protected PaResponse doInBackground(Void... params) {
            return TaxifoneServiceClient.fromPreferences().getPaDetails(this.paName);
        }

        @Override
        protected void onPostExecute(PaResponse paResponse) {
            if (!fragment.isMapLoaded) {
                // Same deferral as showTaxi: the PA is drawn once the map has loaded.
                fragment.onMapLoadedCallback = () -> onPostExecute(paResponse);
                return;
            }
            // Clearing removes every shape and marker on the map, including any earlier PA circle,
            // before the new circle is added.
            fragment.map.clear();
            // No circle is drawn when the response has no radius; the radius is truncated to a
            // whole number before being set in meters.
            if (paResponse.getRadius() != null) {
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(paResponse.getCenterLatLng());
                circleOptions.radius(paResponse.getRadius().intValue());
                String color = paResponse.getColor().replace("#", "");
                // The color arrives as hex text with or without "#"; prefixing "FF" makes the
                // outline's alpha byte fully opaque, and parsing as a long then casting yields the
                // ARGB int.
                circleOptions.strokeColor((int) Long.parseLong("FF" + color, 16));
                circleOptions.strokeWidth(2.0f);
                // The fill uses alpha 0x80, which is 128 of 255, so the area is drawn about half
                // transparent over the map.
                circleOptions.fillColor((int) Long.parseLong("80" + color, 16));
                fragment.map.addCircle(circleOptions);
            }
        }

    }

}
