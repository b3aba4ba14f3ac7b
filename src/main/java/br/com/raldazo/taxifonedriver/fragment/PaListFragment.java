/*
 * Shows a list of pickup areas ("PA") with their car counts and upcoming schedule counts, and
 * keeps it fresh on a countdown. updateRunnable ticks once a second until UPDATE_SECS, then
 * update() sends a list request through UpstreamMessageService and arms updateTimeoutRunnable,
 * which resends every 10 seconds until a reply comes in. onMessage, called from outside with the
 * reply, cancels that retry, rebuilds the rows, re-applies the sort saved in Preferences and
 * restarts the countdown. Header taps re-sort and save the column, row taps open a details dialog,
 * and car links in that dialog load the driver's details in the background.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.adapter.PaListAdapter;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.event.ViewUpdateEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PaListMessage;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.DriverResponse;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.TaxifoneServiceClient;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.ProgressDialogAsyncTask;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class PaListFragment extends Fragment {

    /**
     * Row model handed to PaListAdapter. Each schedule count is left null when it is zero, and the
     * comparators treat null as 0.
     */
    public static class PaListItem implements Serializable {
        public PaListMessage.Pa pa;
        public String name;
        public Long distance;
        public Integer cars;
        public Integer schedule15;
        public Integer schedule30;
        public Integer schedule30Plus;
        public Integer schedule45;
        public Integer schedule45Plus;
    }

    static final String TAG = PaListFragment.class.getSimpleName();

    /**
     * Countdown length in seconds between an answered refresh and the next request.
     */
    private final static int UPDATE_SECS = 15;

    private ListView listView;

    private TextView loadingTextView;

    private TextView noItemTextView;

    private PaListAdapter paListAdapter;

    private Handler handler;

    /**
     * One countdown tick, rescheduled each second. It stops at UPDATE_SECS without rescheduling,
     * so the next countdown starts only when onMessage gets a reply. While paused it does nothing,
     * which also ends the chain.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isResumed) return;

            updateCurrentSecs++;
            if (updateCurrentSecs == UPDATE_SECS) {
                updateTries = 1;
                update();
            } else {
                updateSecsTextView.setText("Atualizando em " + (UPDATE_SECS - updateCurrentSecs) + "...");
                handler.postDelayed(updateRunnable, 1_000);
            }
        }
    };

    /**
     * Countdown position. startUpdating sets it to -1 so the first tick shows 0, meaning "15".
     * That gives 15 one-second ticks before update() fires.
     */
    private int updateCurrentSecs;

    /**
     * Fires 10 seconds after a request that got no reply. It resends with one more try counted,
     * and keeps doing so until onMessage or stopUpdating removes it.
     */
    private Runnable updateTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            updateTries++;
            update();
        }
    };

    private TextView updateTimeTextView;

    private TextView updateSecsTextView;

    /**
     * Message preset through setPaListMessage. When set, loadPaList renders it instead of
     * requesting, on every resume.
     */
    private PaListMessage paListMessage;

    /**
     * Rows in their current display order. List position minus one (for the header view) indexes
     * into it, and the sort methods reorder it in place.
     */
    private List<PaListItem> paListItemList;

    private LinearLayout headerNameLayout;

    private TextView headerNameTextView;

    private TextView headerCarsTextView;

    private TextView header15TextView;

    private TextView header30TextView;

    private TextView header30PlusTextView;

    private TextView header45TextView;

    private TextView header45PlusTextView;

    private FloatingActionButton toggleFab;

    private boolean isResumed;

    /**
     * Attempts made for the current refresh, starting at 1. Each retry adds one dot to the status
     * text.
     */
    private int updateTries;

    /**
     * Sends a list request and shows the attempt count as extra dots. For example, updateTries 3
     * shows "Atualizando..." plus two more dots.
     */
    private void update() {
        StringBuilder updateTitle = new StringBuilder();
        updateTitle.append("Atualizando...");
        for (int i = 1; i < updateTries; i++) {
            updateTitle.append(".");
        }

        updateSecsTextView.setText(updateTitle);

        Context context = TaxifoneDriverApplication.getContext();
        UpstreamMessageService.send(new MessageBuilder(context)
                .createRequestPaListMessage(), context);

        // Retry guard: onMessage removes this callback when a reply arrives, otherwise update()
        // runs again.
        handler.postDelayed(updateTimeoutRunnable, 10_000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pa_list_fragment, container, false);

        loadingTextView = view.findViewById(R.id.loadingTextView);

        noItemTextView = view.findViewById(R.id.noItemTextView);

        listView = view.findViewById(R.id.listView);

        updateTimeTextView = view.findViewById(R.id.updateTimeTextView);

        updateSecsTextView = view.findViewById(R.id.updateSecsTextView);

        toggleFab = view.findViewById(R.id.toggleFab);

        noItemTextView.setVisibility(View.GONE);

        // The header is a list header view, so it takes list position 0 and shifts every row by
        // one (see listViewOnClick).
        View header = inflater.inflate(R.layout.pa_list_header, null);
        listView.addHeaderView(header);

        headerNameLayout = header.findViewById(R.id.headerNameLayout);

        headerNameTextView = header.findViewById(R.id.headerNameTextView);

        headerCarsTextView = header.findViewById(R.id.headerCarsTextView);

        header15TextView = header.findViewById(R.id.header15TextView);

        header30TextView = header.findViewById(R.id.header30TextView);

        header30PlusTextView = header.findViewById(R.id.header30PlusTextView);

        header45TextView = header.findViewById(R.id.header45TextView);

        header45PlusTextView = header.findViewById(R.id.header45PlusTextView);

        listView.setOnItemClickListener((parent, itemView, position, id) -> listViewOnClick(position));

        // Each header tap asks isSortAscending whether to flip the direction of the current column
        // or start a new column ascending.
        headerNameLayout.setOnClickListener(v -> sortHeaderName(isSortAscending("name"), true));

        headerCarsTextView.setOnClickListener(v -> sortHeaderCars(isSortAscending("cars")));

        header15TextView.setOnClickListener(v -> sortHeaderSchedule15(isSortAscending("schedule15")));

        header30TextView.setOnClickListener(v -> sortHeaderSchedule30(isSortAscending("schedule30")));

        // findViewById returns null when the header layout has no such column, so these listeners
        // are only attached when the view exists.
        if (header30PlusTextView != null) {
            header30PlusTextView.setOnClickListener(v -> sortHeaderSchedule30Plus(isSortAscending("schedule30Plus")));
        }

        if (header45TextView != null) {
            header45TextView.setOnClickListener(v -> sortHeaderSchedule45(isSortAscending("schedule45")));
        }

        if (header45PlusTextView != null) {
            header45PlusTextView.setOnClickListener(v -> sortHeaderSchedule45Plus(isSortAscending("schedule45Plus")));
        }

        paListItemList = new ArrayList<>();
        // The adapter starts with an empty copy. The sort methods later hand it the real list
        // through setPaList.
        ArrayList<PaListItem> paListItemArrayList = new ArrayList<>(paListItemList);
        paListAdapter = new PaListAdapter(paListItemArrayList, getContext());
        listView.setAdapter(paListAdapter);

        toggleFab.setOnClickListener(v -> EventBus.getDefault().post(new ViewUpdateEvent(HomeActivity.EVENT_SHOW_TAB_CAR_QUEUE)));

        toggleFab.setVisibility(Preferences.getInstance().isShowCarQueue() ? View.VISIBLE : View.GONE);

        // Created here, so onShowingChanged and the update methods need onCreateView to have run
        // first.
        handler = new Handler();

        return view;
    }

    /**
     * Builds the PA detail dialog: the driver's queue position if present, car links, schedules
     * and the server base time.
     */
    private void listViewOnClick(int position) {
        // Position 0 is the header view added in onCreateView.
        boolean isHeader = position == 0;
        if (isHeader) return;

        PaListItem paListItem = paListItemList.get(position - 1);
        PaListMessage.Pa paInfo = paListItem.pa;

        StringBuilder paInfoStringBuilder = new StringBuilder();

        try {
            // The company remote id is parsed as an integer and looked up in the PA's car queue.
            // For example, queue [12, 7, 30] and id 7 gives index 1, shown as "2º". A failed parse
            // or lookup is only logged, and the queue line is left out.
            String companyId = Preferences.getInstance().getCompany().getRemoteId();
            Integer id = Integer.parseInt(companyId);

            List<Integer> carIntegerList = paListItem.pa.carIntegerList();

            if (carIntegerList.contains(id)) {
                int index = carIntegerList.indexOf(id) + 1;
                paInfoStringBuilder.append("Você é o ");
                paInfoStringBuilder.append(String.valueOf(index));
                paInfoStringBuilder.append("º da fila.");
                paInfoStringBuilder.append("\n\n");
            }
        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
        }

        paInfoStringBuilder.append("Carros: ");
        List<String> carList = paInfo.carList();
        String carListHtml = Stream.of(carList)
                .map(car -> String.format("<a href=\"car://%s\">%s</a>", car, car))
                .collect(Collectors.joining(", "));
        paInfoStringBuilder.append(carListHtml);

        if (!paInfo.getSchedule().isEmpty()) {
            String appThemeName = Preferences.getInstance(getContext()).getAppThemeName();
            boolean isDarkTheme = appThemeName.equals(AppThemeService.APP_THEME_NAME_DARK);

            int colorAccent = ContextCompat.getColor(getContext(), R.color.colorAccent);

            paInfoStringBuilder.append("\n\n");
            paInfoStringBuilder.append("Horários: ");
            paInfoStringBuilder.append("\n");
            for (PaListMessage.Schedule schedule : paInfo.getSchedule()) {
                paInfoStringBuilder.append(schedule.toString());
                paInfoStringBuilder.append("\n");
            }
        }

        Date serverTime = new Date(Preferences.getInstance(getContext()).getServerTime());
        paInfoStringBuilder
                .append("\n\n")
                .append("Horário base:")
                .append("\n")
                .append(DateBuilder.format(serverTime, "dd/MM/yyyy HH:mm"));

        TaxifoneAlertDialogBuilder alertDialogBuilder = new TaxifoneAlertDialogBuilder(getActivity());
        AlertDialog alertDialog = alertDialogBuilder
                .setTitle("PA " + paInfo.getName())
                .setMessage(Html.fromHtml(paInfoStringBuilder.toString().replaceAll("\\n", "<br>")))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .create();

        // The message TextView only exists once the dialog is shown, so the link handler is
        // attached in the show listener.
        alertDialog.setOnShowListener(dialog -> {
            TextView messageTextView = alertDialog.findViewById(android.R.id.message);
            // Touching a "car://" link opens the details of that vehicle's driver
            messageTextView.setMovementMethod(new LinkMovementMethod() {
                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    // Maps the touch point to a character offset in the laid-out text to find the
                    // link span under the finger.
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    try {
                        URLSpan[] spans = buffer.getSpans(off, off, URLSpan.class);
                        if (spans != null && spans.length > 0) {
                            Uri uri = Uri.parse(spans[0].getURL());

                            if ("car".equals(uri.getScheme())) {
                                String prefix = uri.getAuthority();

                                // One request per tap: the press and the release both land here.
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    new ShowVehicleDetailsAsyncTask(getActivity(), prefix).execute();
                                }
                                // Car links consume both press and release. Anything else returns
                                // false without any default link handling.
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);
                    }

                    return false;
                }
            });
        });

        alertDialog.show();
    }

    /**
     * Static, so it holds the activity passed to the superclass rather than the fragment.
     * doInBackground runs the network call, and onSuccess builds the dialog from the result.
     */
    static class ShowVehicleDetailsAsyncTask extends ProgressDialogAsyncTask<DriverResponse> {

        private String prefix;

        public ShowVehicleDetailsAsyncTask(Activity activity, String prefix) {
            super(activity);
            this.prefix = prefix;
        }

        @Override
        protected DriverResponse doInBackground() {
            return TaxifoneServiceClient.fromPreferences().getDriverDetails(prefix);
        }

        @Override
        protected void onSuccess(DriverResponse driverResponse) {
            // A null response means the lookup failed. The user gets a short toast instead of the
            // dialog.
            if (driverResponse != null) {
                View view = activity.getLayoutInflater().inflate(R.layout.driver_details, null);

                ImageView photoImageView = view.findViewById(R.id.photoImageView);
                TextView nameTextView = view.findViewById(R.id.nameTextView);
                TextView statusTextView = view.findViewById(R.id.statusTextView);
                TextView featuresTextView = view.findViewById(R.id.featuresTextView);
                TextView preferencesTextView = view.findViewById(R.id.preferencesTextView);

                String photoEncoded = driverResponse.getPhoto();
                // The photo arrives Base64-encoded. When it is absent, the image view is hidden
                // rather than left empty.
                if (!StringUtil.isNullOrEmpty(photoEncoded)) {
                    byte[] photoBytes = Base64.decode(photoEncoded, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                    photoImageView.setImageBitmap(bitmap);
                } else {
                    photoImageView.setVisibility(View.GONE);
                }

                nameTextView.setText(driverResponse.getName());
                statusTextView.setText(driverResponse.getCarStatus());
                featuresTextView.setText(driverResponse.getFeatures());
                preferencesTextView.setText(driverResponse.getPrefs());

                new TaxifoneAlertDialogBuilder(activity)
                        .setTitle("Motorista")
                        .setView(view)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                Toast.makeText(activity, "Erro ao obter dados do motorista.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Points the user at the name header to show that headers sort. Any failure is only logged so
     * the screen still works.
     */
    private void showTutorial() {
        try {
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "pa_list_tutorial");

            sequence.addSequenceItem(headerNameTextView, "Toque nos itens do cabeçalho para ordenar.", "ENTENDI");

            sequence.start();
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes any pending countdown or retry callback from the handler.
        stopUpdating();
    }

    /**
     * Renders a preset message directly, or starts a fresh request counted as attempt 1.
     */
    private void loadPaList() {
        if (paListMessage == null) {
            updateTries = 1;
            update();
        } else {
            onMessage(paListMessage);
        }
    }

    private void startUpdating() {
        // Clears any running chain first so two countdowns can never tick at the same time.
        stopUpdating();

        updateCurrentSecs = -1;
        updateRunnable.run();
    }

    private void stopUpdating() {
        handler.removeCallbacks(updateRunnable);
        handler.removeCallbacks(updateTimeoutRunnable);
    }

    /**
     * Entry point for incoming messages. It needs the views and handler from onCreateView, and
     * anything other than a PaListMessage is ignored.
     */
    public void onMessage(Message message) {
        if (message instanceof PaListMessage) {
            handler.removeCallbacks(updateTimeoutRunnable);

            loadingTextView.setVisibility(View.GONE);

            List<PaListMessage.Pa> paList = ((PaListMessage) message).getBody().getPaList();

            noItemTextView.setVisibility(paList.isEmpty() ? View.VISIBLE : View.GONE);
            // Replaces the row list. The sort call below is what passes the new list to the
            // adapter and refreshes it.
            this.paListItemList = createPaListItemList(paList);

            // The saved value has the form "column asc" or "column desc", as written by
            // saveOrdering. "schedule30Plus" is tested before "schedule30", and "schedule45Plus"
            // before "schedule45", because contains on the shorter name would also match the
            // longer one. showToast is false because this is a refresh, not a tap.
            String ordering = Preferences.getInstance(getContext()).getPaListSortColumn();
            if (ordering.contains("name")) {
                sortHeaderName(ordering.contains("asc"), false);
            } else if (ordering.contains("cars")) {
                sortHeaderCars(ordering.contains("asc"));
            } else if (ordering.contains("schedule15")) {
                sortHeaderSchedule15(ordering.contains("asc"));
            } else if (ordering.contains("schedule30Plus")) {
                sortHeaderSchedule30Plus(ordering.contains("asc"));
            } else if (ordering.contains("schedule30")) {
                sortHeaderSchedule30(ordering.contains("asc"));
            } else if (ordering.contains("schedule45Plus")) {
                sortHeaderSchedule45Plus(ordering.contains("asc"));
            } else if (ordering.contains("schedule45")) {
                sortHeaderSchedule45(ordering.contains("asc"));
            }

            Date serverTime = new Date(Preferences.getInstance(getActivity()).getServerTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            // The trailing " - " joins this time to the countdown text shown in
            // updateSecsTextView.
            updateTimeTextView.setText(simpleDateFormat.format(serverTime) + " - ");

            startUpdating();
        }
    }

    public void setPaListMessage(PaListMessage paListMessage) {
        this.paListMessage = paListMessage;
    }

    /**
     * Builds one row per PA. Schedule times are counted in buckets relative to the server time
     * stored in Preferences.
     */
    public List<PaListItem> createPaListItemList(List<PaListMessage.Pa> paInfoList) {
        List<PaListItem> paListItemList = new ArrayList<>();
        for (PaListMessage.Pa paInfo : paInfoList) {
            PaListItem paListItem = new PaListItem();
            paListItem.pa = paInfo;
            paListItem.name = paInfo.getName();
            paListItem.distance = paInfo.getDistance();
            paListItem.cars = paInfo.carList().size();

            Preferences preferences = Preferences.getInstance(getContext());
            Date serverTime = new Date(preferences.getServerTime());

            // schedule15 counts every time before now+15, past times included. The other buckets
            // use strict before and after. With server time 10:00 and schedules 10:05, 10:20,
            // 10:40 and 10:50, the counts are 15→1, 30→1, 30Plus→2, 45→1 and 45Plus→1. A time of
            // exactly 10:15 falls in none of these buckets.
            Date after15 = new DateBuilder(serverTime).plusMins(15).build();
            Integer schedule15 = 0;
            for (PaListMessage.Schedule schedule : paInfo.getSchedule()) {
                if (schedule.dtDate().before(after15)) {
                    schedule15++;
                }
            }
            if (schedule15 > 0) {
                paListItem.schedule15 = schedule15;
            }

            Date after30 = new DateBuilder(serverTime).plusMins(30).build();
            Integer schedule30 = 0;
            for (PaListMessage.Schedule schedule : paInfo.getSchedule()) {
                if (schedule.dtDate().after(after15) && schedule.dtDate().before(after30)) {
                    schedule30++;
                }
            }
            if (schedule30 > 0) {
                paListItem.schedule30 = schedule30;
            }

            // Overlaps the 45 buckets: anything after now+30 is counted here as well as in
            // schedule45 or schedule45Plus.
            Integer schedule30Plus = 0;
            for (PaListMessage.Schedule schedule : paInfo.getSchedule()) {
                if (schedule.dtDate().after(after30)) {
                    schedule30Plus++;
                }
            }
            if (schedule30Plus > 0) {
                paListItem.schedule30Plus = schedule30Plus;
            }

            Date after45 = new DateBuilder(serverTime).plusMins(45).build();
            Integer schedule45 = 0;
            for (PaListMessage.Schedule schedule : paInfo.getSchedule()) {
                if (schedule.dtDate().after(after30) && schedule.dtDate().before(after45)) {
                    schedule45++;
                }
            }
            if (schedule45 > 0) {
                paListItem.schedule45 = schedule45;
            }

            Integer schedule45Plus = 0;
            for (PaListMessage.Schedule schedule : paInfo.getSchedule()) {
                if (schedule.dtDate().after(after45)) {
                    schedule45Plus++;
                }
            }
            if (schedule45Plus > 0) {
                paListItem.schedule45Plus = schedule45Plus;
            }

            paListItemList.add(paListItem);
        }

        return paListItemList;
    }

    /**
     * Stores the sort as "field asc" or "field desc". isSortAscending and onMessage both parse
     * this format.
     */
    private void saveOrdering(String field, boolean asc) {
        String value = field + " " + (asc ? "asc" : "desc");
        Preferences.getInstance(getContext()).setPaListSortColumn(value);
    }

    /**
     * Expects the saved two-part form. Tapping the saved column flips its direction, and any other
     * column starts ascending. For example, with "cars asc" saved, tapping cars gives false and
     * tapping schedule15 gives true.
     */
    private boolean isSortAscending(String field) {
        String ordering = Preferences.getInstance(getContext()).getPaListSortColumn();

        String[] split = ordering.split(" ");
        String column = split[0];
        boolean asc = split[1].equals("asc");

        return field.equals(column) ? !asc : true;
    }

    /**
     * For this column, ascending sorts by distance (nearest first) and descending sorts
     * alphabetically by name, with null names treated as "". The toasts below say which mode is
     * active.
     */
    private void sortHeaderName(boolean asc, boolean showToast) {
        Collections.sort(this.paListItemList, new Comparator<PaListItem>() {
            @Override
            public int compare(PaListItem paListItem1, PaListItem paListItem2) {
                if (asc) {
                    return paListItem1.distance.compareTo(paListItem2.distance);
                } else {
                    String name1 = StringUtil.notEmptyOrElse(paListItem1.name, "");
                    String name2 = StringUtil.notEmptyOrElse(paListItem2.name, "");
                    return name1.compareTo(name2);
                }
            }
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("name", asc);

        if (showToast) {
            if (asc) {
                Toast.makeText(getContext(), "Lista em ordem de Área/PA mais perto.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Lista em ordem alfabética.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sorts in place by car count, with null as 0, then pushes the list to the adapter and saves
     * the choice. The schedule sorts below follow the same pattern for their own count.
     */
    private void sortHeaderCars(boolean asc) {
        Collections.sort(this.paListItemList, new Comparator<PaListItem>() {
            @Override
            public int compare(PaListItem paListItem1, PaListItem paListItem2) {
                Integer cars1 = paListItem1.cars != null ? paListItem1.cars : 0;
                Integer cars2 = paListItem2.cars != null ? paListItem2.cars : 0;
                return asc ? cars1.compareTo(cars2) : cars2.compareTo(cars1);
            }
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("cars", asc);
    }

    /**
     * Count of times before now+15, descending when asc is false, with null as 0.
     */
    private void sortHeaderSchedule15(boolean asc) {
        Collections.sort(this.paListItemList, new Comparator<PaListItem>() {
            @Override
            public int compare(PaListItem paListItem1, PaListItem paListItem2) {
                Integer schedule15_1 = paListItem1.schedule15 != null ? paListItem1.schedule15 : 0;
                Integer schedule15_2 = paListItem2.schedule15 != null ? paListItem2.schedule15 : 0;
                return asc ? schedule15_1.compareTo(schedule15_2) : schedule15_2.compareTo(schedule15_1);
            }
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("schedule15", asc);
    }

    /**
     * Count strictly between now+15 and now+30.
     */
    private void sortHeaderSchedule30(boolean asc) {
        Collections.sort(this.paListItemList, new Comparator<PaListItem>() {
            @Override
            public int compare(PaListItem paListItem1, PaListItem paListItem2) {
                Integer schedule30_1 = paListItem1.schedule30 != null ? paListItem1.schedule30 : 0;
                Integer schedule30_2 = paListItem2.schedule30 != null ? paListItem2.schedule30 : 0;
                return asc ? schedule30_1.compareTo(schedule30_2) : schedule30_2.compareTo(schedule30_1);
            }
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("schedule30", asc);
    }

    /**
     * Count after now+30.
     */
    private void sortHeaderSchedule30Plus(boolean asc) {
        Collections.sort(this.paListItemList, new Comparator<PaListItem>() {
            @Override
            public int compare(PaListItem paListItem1, PaListItem paListItem2) {
                Integer schedule30Plus1 = paListItem1.schedule30Plus != null ? paListItem1.schedule30Plus : 0;
                Integer schedule30Plus2 = paListItem2.schedule30Plus != null ? paListItem2.schedule30Plus : 0;
                return asc ? schedule30Plus1.compareTo(schedule30Plus2) : schedule30Plus2.compareTo(schedule30Plus1);
            }
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("schedule30Plus", asc);
    }

    /**
     * Count strictly between now+30 and now+45.
     */
    private void sortHeaderSchedule45(boolean asc) {
        Collections.sort(this.paListItemList, new Comparator<PaListItem>() {
            @Override
            public int compare(PaListItem paListItem1, PaListItem paListItem2) {
                Integer schedule45_1 = paListItem1.schedule45 != null ? paListItem1.schedule45 : 0;
                Integer schedule45_2 = paListItem2.schedule45 != null ? paListItem2.schedule45 : 0;
                return asc ? schedule45_1.compareTo(schedule45_2) : schedule45_2.compareTo(schedule45_1);
            }
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("schedule45", asc);
    }

    /**
     * Count after now+45.
     */
    private void sortHeaderSchedule45Plus(boolean asc) {
        Collections.sort(this.paListItemList, new Comparator<PaListItem>() {
            @Override
            public int compare(PaListItem paListItem1, PaListItem paListItem2) {
                Integer schedule45Plus1 = paListItem1.schedule45Plus != null ? paListItem1.schedule45Plus : 0;
                Integer schedule45Plus2 = paListItem2.schedule45Plus != null ? paListItem2.schedule45Plus : 0;
                return asc ? schedule45Plus1.compareTo(schedule45Plus2) : schedule45Plus2.compareTo(schedule45Plus1);
            }
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("schedule45Plus", asc);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting the flag before onShowingChanged also makes any tick already posted return at
        // once.
        isResumed = false;
        onShowingChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        onShowingChanged();
    }

    /**
     * The null check skips lifecycle calls that come before onCreateView has created the handler.
     * Resuming loads or renders the list and pausing cancels all pending callbacks.
     */
    private void onShowingChanged() {
        if (handler != null) {
            if (isResumed) {
                loadPaList();
            } else {
                stopUpdating();
            }
        }
    }

}
