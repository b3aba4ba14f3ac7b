/*
 * Main driver screen: fragments and plain views switched by a TabLayout, fed by server messages
 * arriving through onMessage, by EventBus events and by location broadcasts. Incoming messages are
 * routed to the PA list fragment, to the pending list through an EventBus UpdateListEvent, to the
 * car queue view or to the generate-job flow. Status, check-in, car-queue removal and logout
 * requests go out through ProgressDialogTasks on the shared TaskExecutor. A static instance
 * exposes the live screen. Intents built by the static factories carry extras that
 * handleIntentExtras consumes once, and onNewIntent recreates the activity so a new intent's
 * extras are applied.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.action.OnLogoutMessageAction;
import br.com.raldazo.taxifonedriver.action.OnPendenciesMessageAction;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity_Table;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.event.ViewUpdateEvent;
import br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsActivity;
import br.com.raldazo.taxifonedriver.fragment.HomeGoogleMapFragment;
import br.com.raldazo.taxifonedriver.fragment.PaListFragment;
import br.com.raldazo.taxifonedriver.fragment.PendencyListFragment;
import br.com.raldazo.taxifonedriver.message.CarQueueMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PaListMessage;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.message.ReportMessage;
import br.com.raldazo.taxifonedriver.message.RequestDriverPasswordMessage;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.messagejob.ReportMessageJob;
import br.com.raldazo.taxifonedriver.receiver.LocationReceiver;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.material.tabs.TabLayout;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The driver's main screen: the status and map panel, the PA list, the pending jobs and the car
 * queue as tabs, and a menu to the other screens.
 */
public class HomeActivity extends MessageAwareActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    public static final String EVENT_SHOW_TAB_CAR_QUEUE = "showTabCarQueue";

    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String EXTRA_SOUND_RES_ID = "EXTRA_SOUND_RES_ID";
    private static final String EXTRA_JOB_QRU = "EXTRA_JOB_QRU";
    private static final String EXTRA_TEXT_MESSAGE_ENTITY_ID = "EXTRA_TEXT_MESSAGE_ENTITY_ID";
    private static final String EXTRA_SHOW_SETTINGS = "EXTRA_SHOW_SETTINGS";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the destroyed
     * activity.
     */
    private static HomeActivity instance;

    private PaListFragment paListFragment;
    private TabLayout.Tab carQueueTab;
    private TextView carQueueNameTextView;
    private ListView carQueueListView;
    /**
     * The last queue received; the list's click listener and confirmCarQueueRemove index into its
     * cars list.
     */
    private CarQueueMessage carQueueMessage;
    /**
     * Created in onCreate on the main thread; it drives both the car-queue polling loop and the
     * deferred recreate.
     */
    private Handler handler;

    /**
     * The request whose GenerateJobResponseMessage is awaited, matched by message id.
     */
    private GenerateJobMessage generateJobMessage;

    /**
     * Registered in onResume and unregistered in onPause, so the map fragment receives driver
     * locations only while Home is in the foreground.
     */
    private final LocationReceiver locationReceiver = new LocationReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra(LocationReceiver.EXTRA_LOCATION);
            EventBus.getDefault().post(new HomeGoogleMapFragment.ShowLocationEvent(location, false));
        }
    };

    /**
     * Asks for the car queue now and again every carQueueUpdateInterval seconds while resumed.
     */
    private final Runnable carQueueRequestRunnable = new Runnable() {
        @Override
        public void run() {
            UpstreamMessageService.send(new MessageBuilder(HomeActivity.this).createRequestCarQueueMessage(), HomeActivity.this);
            // The interval is in seconds and is multiplied by 1000L to get milliseconds, so 30
            // gives 30000 ms; the long literal keeps large values from overflowing an int. onPause
            // removes the pending run, which ends the loop.
            handler.postDelayed(this, Preferences.getInstance(HomeActivity.this).getCarQueueUpdateInterval() * 1000L);
        }
    };

    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Home shows no job offer itself; the offer screens keep their own flag.
     */
    public static boolean isOfferingNewJob() {
        return false;
    }

    /**
     * Brings Home to the front and rebuilds it, so a changed theme, map or font setting applies.
     */
    public static Intent showIntent(Context context) {
        // CLEAR_TOP closes any screens above an existing Home, which then receives onNewIntent
        // instead of a second copy being started.
        return new Intent(context, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent showSettingsIntent(Context context) {
        return showIntent(context).putExtra(EXTRA_SHOW_SETTINGS, true);
    }

    /**
     * The message and sound are shown by handleIntentExtras once Home is rebuilt.
     */
    public static Intent showMessageIntent(String message, int soundResId, Context context) {
        return showIntent(context).putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_SOUND_RES_ID, soundResId);
    }

    public static Intent showJobIntent(String qru, Context context) {
        return showIntent(context).putExtra(EXTRA_JOB_QRU, qru);
    }

    public static Intent showJobWithMessageIntent(String qru, String message, int soundResId, Context context) {
        // Builds on showJobIntent, so the job screen is opened with the message and sound passed
        // along to it.
        return showJobIntent(qru, context).putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_SOUND_RES_ID, soundResId);
    }

    /**
     * Without CLEAR_TOP, so a job screen above Home stays open.
     */
    public static Intent newTextMessageIntent(Context context, Long textMessageEntityId) {
        return new Intent(context, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TEXT_MESSAGE_ENTITY_ID, textMessageEntityId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        handler = new Handler();
        setContentView(R.layout.home_activity);

        Preferences preferences = Preferences.getInstance(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are added only on first creation; after a recreation the FragmentManager
        // restores them itself, and adding them again would duplicate them. commitNow makes the PA
        // fragment findable on the very next line.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .add(R.id.homeMapLayout, new HomeGoogleMapFragment())
                    .add(R.id.homePendencyListLayout, new PendencyListFragment());
            if (preferences.isShowPaTab()) {
                transaction.add(R.id.homePaListLayout, new PaListFragment());
            }
            transaction.commitNow();
        }
        // Null when the PA tab is disabled; the tab setup and PaListMessage routing both check for
        // null.
        paListFragment = (PaListFragment) fragmentManager.findFragmentById(R.id.homePaListLayout);

        carQueueNameTextView = findViewById(R.id.carQueueNameTextView);
        carQueueListView = findViewById(R.id.carQueueListView);
        carQueueListView.setOnItemClickListener((parent, view, position, id) -> {
            // The admin flag is read on every tap, so a preference change takes effect without
            // rebuilding the screen.
            if (Preferences.getInstance(this).isCarQueueAdmin()) {
                // Rows are built in the same order as the cars list, so a row position is the
                // index of its car.
                confirmCarQueueRemove(carQueueMessage.getBody().getCars().get(position));
            }
        });

        // Each tab's tag is its content view; the listener below shows the selected view and hides
        // the one left. The order is Status, PAs when the fragment exists, Pendências, then Fila
        // when enabled.
        TabLayout tabLayout = findViewById(R.id.homeTabLayout);
        addTab(tabLayout, "Status", R.id.homeMapLayout);
        if (paListFragment != null) {
            addTab(tabLayout, "PAs", R.id.homePaListLayout);
        }
        addTab(tabLayout, "Pendências", R.id.homePendencyListLayout);
        if (preferences.isShowCarQueue()) {
            // carQueueTab stays null when the queue is hidden; polling in onResume and tab
            // selection in onEvent both skip in that case.
            carQueueTab = addTab(tabLayout, "Fila", R.id.carQueueLayout);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((View) tab.getTag()).setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((View) tab.getTag()).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        handleIntentExtras();
    }

    private TabLayout.Tab addTab(TabLayout tabLayout, String text, int contentId) {
        // The content view found by id is stored as the tab's tag so the selection listener can
        // toggle it without looking it up again.
        TabLayout.Tab tab = tabLayout.newTab().setText(text).setTag(findViewById(contentId));
        tabLayout.addTab(tab);
        return tab;
    }

    /**
     * The extras are removed once handled, so a recreation with the same intent doesn't repeat
     * them.
     */
    private void handleIntentExtras() {
        Intent intent = getIntent();
        String qru = intent.getStringExtra(EXTRA_JOB_QRU);
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        // hasExtra tells a missing sound apart from one passed as 0, so no sound is played unless
        // one was sent.
        Integer soundResId = intent.hasExtra(EXTRA_SOUND_RES_ID) ? intent.getIntExtra(EXTRA_SOUND_RES_ID, 0) : null;
        // A job qru takes precedence: the message and sound go to the job screen instead of an
        // alert here.
        if (qru != null) {
            // The job screen shows the text and plays the sound itself.
            startActivity(JobActivity.intent(qru, message, soundResId, this));
        } else if (message != null) {
            if (soundResId != null) {
                SoundService.play(soundResId, this);
            }
            AlertDialogUtil.showAlert(this, message);
        }

        // The id is read as a Serializable because putExtra with a boxed Long resolves to the
        // Serializable overload.
        Long textMessageEntityId = (Long) intent.getSerializableExtra(EXTRA_TEXT_MESSAGE_ENTITY_ID);
        if (textMessageEntityId != null) {
            TextMessageEntity textMessageEntity = SQLite.select()
                    .from(TextMessageEntity.class)
                    .where(TextMessageEntity_Table.id.eq(textMessageEntityId))
                    .querySingle();
            // isResponded may be null, and Boolean.TRUE.equals treats null as not yet answered, so
            // the message is shown.
            if (textMessageEntity != null && !Boolean.TRUE.equals(textMessageEntity.isResponded())) {
                showTextMessage(textMessageEntity);
            }
        }

        // Settings opens on top of Home after the other extras are handled.
        if (intent.getBooleanExtra(EXTRA_SHOW_SETTINGS, false)) {
            startActivity(new Intent(this, SettingsActivity.class));
        }

        // Removing every extra means a later recreate with this same intent shows nothing twice.
        intent.removeExtra(EXTRA_JOB_QRU);
        intent.removeExtra(EXTRA_MESSAGE);
        intent.removeExtra(EXTRA_SOUND_RES_ID);
        intent.removeExtra(EXTRA_TEXT_MESSAGE_ENTITY_ID);
        intent.removeExtra(EXTRA_SHOW_SETTINGS);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Home is singleTop: a new intent rebuilds it, and the new instance handles the extras. The
        // rebuild waits for what the fragments post as they resume, which needs them attached.
        handler.post(this::recreate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so each resume registers the receiver exactly
        // once.
        registerReceiver(locationReceiver, new IntentFilter(LocationReceiver.NAME));
        if (carQueueTab != null) {
            // Calling run directly sends the first request at once and schedules the next ones; it
            // only starts when the queue tab exists.
            carQueueRequestRunnable.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(carQueueRequestRunnable);
        unregisterReceiver(locationReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewUpdateEvent event) {
        // Other screens post this event to bring the queue tab forward; it is ignored when the
        // queue tab is hidden.
        if (EVENT_SHOW_TAB_CAR_QUEUE.equals(event.event) && carQueueTab != null) {
            carQueueTab.select();
        }
    }

    @Override
    protected void onMessage(Message message) {
        // Message types not listed here are ignored by this screen.
        if (message instanceof PaListMessage) {
            if (paListFragment != null) {
                paListFragment.onMessage(message);
            }
        } else if (message instanceof PendenciesMessage) {
            EventBus.getDefault().post(new PendencyListFragment.UpdateListEvent());
        } else if (message instanceof CarQueueMessage) {
            showCarQueue((CarQueueMessage) message);
        } else if (message instanceof GenerateJobResponseMessage) {
            onGenerateJobResponse((GenerateJobResponseMessage) message);
        } else if (message instanceof RequestDriverPasswordMessage) {
            showJourneyStartPasswordDialog();
        }
    }

    @Override
    protected void onProgress(String progressName, String progressText, String progressValue) {
        // Clearing pending jobs reports a progress event rather than a message, so the list is
        // refreshed here as well.
        if (OnPendenciesMessageAction.PENDENCIES_CLEARED.equals(progressName)) {
            EventBus.getDefault().post(new PendencyListFragment.UpdateListEvent());
        }
    }

    // ----------------------------------------------------------------------------------------
    // Status
    // ----------------------------------------------------------------------------------------

    /**
     * Offers the statuses the current one allows, plus ANOTA PA (a check-in) for a free driver or
     * one at a PA when the company shows it. The shown status changes only when the server
     * answers with a StatusMessage.
     */
    public void showChangeStatusDialog() {
        String currentStatus = TaxifoneDriverStatus.getCurrentConsideringNoConnection();
        // Only transitions allowed from the current status are offered, with a missing connection
        // taken into account.
        final List<String> statusList = TaxifoneDriverStatus.statusDriverCanRequestChangeTo(currentStatus);
        // AT_PA is matched as a prefix, so any at-PA status qualifies for the ANOTA PA check-in.
        if (Preferences.getInstance(this).getShowNotesPa()
                && (currentStatus.equals(TaxifoneDriverStatus.FREE) || currentStatus.startsWith(TaxifoneDriverStatus.AT_PA))) {
            statusList.add(TaxifoneDriverStatus.NOTES_PA);
        }
        if (statusList.isEmpty()) {
            Toast.makeText(this, "Nenhuma alteração de status disponível.", Toast.LENGTH_SHORT).show();
            return;
        }
        new TaxifoneAlertDialogBuilder(this)
                .setTitle("Alterar Status")
                .setItems(statusList.toArray(new String[0]), (dialog, which) -> changeStatus(statusList.get(which)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void changeStatus(String status) {
        MessageBuilder messageBuilder = new MessageBuilder(this);
        // A journey start goes through the password dialog only when the company enables it;
        // otherwise it is sent as a plain status message without a password.
        if (status.equals(TaxifoneDriverStatus.START_JORNEY) && Preferences.getInstance(this).getShowSavePassOnJourneyStart()) {
            showJourneyStartPasswordDialog();
        } else if (status.equals(TaxifoneDriverStatus.NOTES_PA)) {
            // ANOTA PA is sent as a check-in message, not as a status change.
            postWithProgress(messageBuilder.createCheckInMessage(status), "Alteração de status para " + status + " solicitada.");
        } else {
            postWithProgress(messageBuilder.createStatusMessage(status), "Alteração de status para " + status + " solicitada.");
        }
    }

    /**
     * Asks the driver's password for the journey start, offering the saved one. It also answers
     * the server's RequestDriverPasswordMessage.
     */
    private void showJourneyStartPasswordDialog() {
        final Preferences preferences = Preferences.getInstance(this);
        View layout = getLayoutInflater().inflate(R.layout.journey_start_password_dialog, null);
        final EditText passwordEditText = layout.findViewById(R.id.passwordEditText);
        final CheckBox savePasswordCheckBox = layout.findViewById(R.id.savePasswordCheckBox);
        String savedPassword = preferences.getStartJourneyPassword();
        passwordEditText.setText(savedPassword);
        // A saved password ticks the box and fills the field; with none saved both start empty.
        savePasswordCheckBox.setChecked(savedPassword != null);
        new TaxifoneAlertDialogBuilder(this)
                .setTitle(TaxifoneDriverStatus.START_JORNEY)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String password = passwordEditText.getText().toString();
                    // Unticking the box stores null, which clears any saved password.
                    preferences.setStartJourneyPassword(savePasswordCheckBox.isChecked() ? password : null);
                    StatusMessage statusMessage = new MessageBuilder(this).createStatusMessage(TaxifoneDriverStatus.START_JORNEY);
                    // The password travels in the status message body, set just before posting.
                    statusMessage.getBody().setPassword(password);
                    postWithProgress(statusMessage, "Alteração de status para " + TaxifoneDriverStatus.START_JORNEY + " solicitada.");
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Posts the message behind a progress dialog and shows the outcome in a toast.
     */
    private void postWithProgress(final Message message, final String successText) {
        TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, getString(R.string.loading)) {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                return RemoteService.postMessage(message, activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse response) {
                // On failure the server's error text is shown, or the generic send error when that
                // text is empty.
                String text = response.isSuccess() ? successText
                        : StringUtil.notEmptyOrElse(response.getErrorMessage(), getString(R.string.message_send_generic_error));
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    // ----------------------------------------------------------------------------------------
    // Car queue
    // ----------------------------------------------------------------------------------------

    private void showCarQueue(CarQueueMessage message) {
        carQueueMessage = message;
        List<String> cars = message.getBody().getCars();
        String name = StringUtil.notEmptyOrElse(message.getBody().getName(), "Fila");
        // An unnamed queue is titled "Fila", and an empty queue adds a note under the name instead
        // of showing an empty list.
        carQueueNameTextView.setText(cars.isEmpty() ? name + "\nNenhum carro na fila." : name);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < cars.size(); i++) {
            // Ranks start at 1, so the first car shows as "1º - " followed by its name.
            rows.add((i + 1) + "º - " + cars.get(i));
        }
        carQueueListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void confirmCarQueueRemove(final String car) {
        // The queue name is taken from the last received queue message and sent together with the
        // car in the removal request.
        final String queue = carQueueMessage.getBody().getName();
        new TaxifoneAlertDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage("Remover o carro " + car + " da fila?")
                .setPositiveButton(R.string.yes, (dialog, which) -> postWithProgress(
                        new MessageBuilder(this).createCarQueueRemoveMessage(car, queue), "Remoção do carro " + car + " solicitada."))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    // ----------------------------------------------------------------------------------------
    // Menu
    // ----------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * Each entry whose screen the company configures is shown only when its ConfigMessage flag
     * asks for it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Preferences preferences = Preferences.getInstance(this);
        boolean debuggable = TaxifoneDriverApplication.getInstance().isDebuggable();
        menu.findItem(R.id.checkout_action).setVisible(preferences.isShowMenuCheckout());
        menu.findItem(R.id.my_account_action).setVisible(preferences.isShowMenuMyAccount());
        menu.findItem(R.id.credit_card_action).setVisible(preferences.isShowMenuCreditCard());
        // The reports entry shows only when the company configured at least one report, since the
        // dialog lists them.
        menu.findItem(R.id.report_action).setVisible(!preferences.getReportList().isEmpty());
        menu.findItem(R.id.generate_job_action).setVisible(!preferences.getGenerateJobTypeList().isEmpty());
        menu.findItem(R.id.track_car_action).setVisible(preferences.isShowMenuTrackCar());
        // Needs both the flag and a non-empty link, so the entry appears only when there is a link
        // to open.
        menu.findItem(R.id.mechanics_action).setVisible(preferences.isShowMenuMechanics()
                && StringUtil.isNotNullOrEmpty(preferences.getMenuLink()));
        menu.findItem(R.id.terminal_test_action).setVisible(preferences.getBoolean(Preferences.PREF_ENABLE_RECEBAAKI, false));
        // The log and downstream test screens are shown only in debuggable builds.
        menu.findItem(R.id.log_list_action).setVisible(debuggable);
        menu.findItem(R.id.downstream_test_action).setVisible(debuggable);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.checkout_action) {
            startActivity(PaymentActivity.checkoutIntent(this));
        } else if (id == R.id.my_account_action) {
            startActivity(PaymentActivity.myAccountIntent(this));
        } else if (id == R.id.credit_card_action) {
            startActivity(new Intent(this, CreditCardAddScanActivity.class));
        } else if (id == R.id.report_action) {
            showReportListDialog();
        } else if (id == R.id.generate_job_action) {
            showGenerateJobDialog();
        } else if (id == R.id.track_car_action) {
            // Tracking starts from the car's own remote id, the one typed on the company
            // configuration screen.
            startActivity(TrackCarActivity.intent(this, Preferences.getInstance(this).getCompany().getRemoteId()));
        } else if (id == R.id.mechanics_action) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Preferences.getInstance(this).getMenuLink())));
        } else if (id == R.id.pa_list_action) {
            startActivity(new Intent(this, PaListActivity.class));
        } else if (id == R.id.pendency_list_action) {
            startActivity(new Intent(this, PendencyListActivity.class));
        } else if (id == R.id.job_history_action) {
            startActivity(new Intent(this, JobHistoryActivity.class));
        } else if (id == R.id.text_message_history_action) {
            startActivity(new Intent(this, TextMessageHistoryActivity.class));
        } else if (id == R.id.profile_action) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.settings_action) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.terminal_test_action) {
            startActivity(new Intent(this, JobRecebaakiTerminalTestActivity.class));
        } else if (id == R.id.log_list_action) {
            startActivity(new Intent(this, LogListActivity.class));
        } else if (id == R.id.downstream_test_action) {
            startActivity(new Intent(this, DownstreamMessageTestActivity.class));
        } else if (id == R.id.logout_action) {
            // Asks for confirmation before logging out; the negative button simply closes the
            // dialog.
            new TaxifoneAlertDialogBuilder(this)
                    .setTitle(R.string.attention)
                    .setMessage("Deseja realmente sair?")
                    .setPositiveButton(R.string.yes, new LogoutClickListener(this))
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            // Unhandled ids go to the superclass; every handled id returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // ----------------------------------------------------------------------------------------
    // Reports
    // ----------------------------------------------------------------------------------------

    private void showReportListDialog() {
        final List<String> reportList = Preferences.getInstance(this).getReportList();
        // Picking a report posts a ReportMessageJob, whose outcome is handled in
        // onReceiveMessageJob.
        new TaxifoneAlertDialogBuilder(this)
                .setTitle("Relatórios")
                .setItems(reportList.toArray(new String[0]), (dialog, which) ->
                        postMessageJob(new ReportMessageJob(reportList.get(which)), "Carregando relatório..."))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onReceiveMessageJob(MessageJob messageJob) {
        // Only report jobs are handled: success opens the report content, a server-side failure
        // shows its error text, and anything else gets the generic toast.
        if (messageJob instanceof ReportMessageJob) {
            MessageJobResult result = messageJob.getResult();
            if (result.isSucess()) {
                startActivity(ReportActivity.intent(((ReportMessage) result.getResponseMessage()).getBody().getContent(), this));
            } else if (result.isResponseFail()) {
                AlertDialogUtil.showAlert(this, ((ReportMessage) result.getResponseMessage()).getBody().getResponseError());
            } else {
                Toast.makeText(this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onMessageJobTimeout(MessageJob messageJob) {
        // Any job that times out, whatever its type, gets the same generic error toast.
        Toast.makeText(this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
    }

    // ----------------------------------------------------------------------------------------
    // Generate a job
    // ----------------------------------------------------------------------------------------

    private void showGenerateJobDialog() {
        View layout = getLayoutInflater().inflate(R.layout.generate_job_dialog, null);
        final Spinner typeSpinner = layout.findViewById(R.id.typeSpinner);
        final EditText companyCodeEditText = layout.findViewById(R.id.companyCodeEditText);
        final EditText cpfCnpjEditText = layout.findViewById(R.id.cpfCnpjEditText);
        final EditText phoneEditText = layout.findViewById(R.id.phoneEditText);
        final EditText passwordEditText = layout.findViewById(R.id.passwordEditText);
        // The job types come from the company preferences and are the same list that decides
        // whether the menu entry shows.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                Preferences.getInstance(this).getGenerateJobTypeList());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        new TaxifoneAlertDialogBuilder(this)
                .setTitle("Gerar Corrida")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Kept before posting: the reply can arrive before the post returns.
                    generateJobMessage = new MessageBuilder(this).createGenerateJobMessage(
                            (String) typeSpinner.getSelectedItem(),
                            companyCodeEditText.getText().toString(),
                            cpfCnpjEditText.getText().toString(),
                            phoneEditText.getText().toString(),
                            passwordEditText.getText().toString());
                    postWithProgress(generateJobMessage, "Geração de corrida solicitada.");
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Status "O" asks for the job's options on their own screen; any other answer is only shown.
     */
    private void onGenerateJobResponse(GenerateJobResponseMessage response) {
        // A reply is accepted only when its origin id matches the pending request's message id;
        // with no request pending, or for another request, it is ignored.
        if (generateJobMessage == null
                || !generateJobMessage.getHeader().getMessageId().equals(response.getHeader().getMessageOriginId())) {
            return;
        }
        // On an ask-for-options status, both the request and the reply are handed to the options
        // screen.
        if (GenerateJobResponseMessage.Body.STATUS_ASK_OPTIONS.equals(response.getBody().status)) {
            startActivity(new Intent(this, GenerateJobOptionsActivity.class)
                    .putExtra(GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_MESSAGE, generateJobMessage)
                    .putExtra(GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_RESPONSE_MESSAGE, response));
        } else if (StringUtil.isNotNullOrEmpty(response.getBody().message)) {
            Toast.makeText(this, response.getBody().message, Toast.LENGTH_LONG).show();
        }
        // Cleared after the first matching reply, so any later reply for the same request is
        // ignored.
        generateJobMessage = null;
    }

    // ----------------------------------------------------------------------------------------
    // Logout
    // ----------------------------------------------------------------------------------------

    /**
     * Tells the server, then ends the session here whatever it answered and returns to login.
     */
    void logout() {
        // With no authenticated user the logout message carries a null user name.
        User user = Preferences.getInstance(this).getAuthenticatedUser();
        final Message logoutMessage = new MessageBuilder(this).createLogoutMessage(user == null ? null : user.getUserName());
        TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Saindo...") {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                return RemoteService.postMessage(logoutMessage, activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse response) {
                // The local session ends even when the post failed, so the driver can always leave
                // the app.
                OnLogoutMessageAction.endSession(activity);
                // Clearing the task removes Home and every screen above it, so back from login
                // cannot return to them.
                startActivity(new Intent(activity, LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }
}
