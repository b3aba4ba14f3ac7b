/*
 * Exercises HomeActivity and the screens it opens against a DeviceHost whose server records
 * upstream messages and sends replies. Each test logs in during setUp, opens Home through openHome
 * and works its views, dialogs and menu items. It then calls host.pump and host.await to let
 * messages flow, and checks either a message the server recorded (awaitSent returns its body) or
 * what the screen shows. The helpers read Robolectric shadows: the latest dialog, the entries of a
 * list, options recorded in MapsOnDevice.drawn and the started-activity queue, which nextStarted
 * drains as it searches. tearDown shuts down the Home controller, when one was built, before
 * stopping the host.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.MapsOnDevice;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.action.MessageActionFactory;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsActivity;
import br.com.raldazo.taxifonedriver.fragment.PaListFragment;
import br.com.raldazo.taxifonedriver.fragment.PendencyListFragment;
import br.com.raldazo.taxifonedriver.message.GenerateJobMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.message.LogoffMessage;
import br.com.raldazo.taxifonedriver.message.PaListMessage;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The Robolectric application, used for system services, preferences and the queue of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceHost host;
    /**
     * Set by openHome and kept so tearDown can finish Home's lifecycle; it stays null in tests
     * that never open Home.
     */
    private ActivityController<HomeActivity> homeController;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
    }

    @After
    public void tearDown() {
        if (homeController != null) {
            // The lifecycle is walked in order, pause then stop then destroy, before the host goes
            // away.
            homeController.pause().stop().destroy();
        }
        host.stop();
    }

    @Test
    public void homeAfterLoginShowsTheServersStatusTheConfiguredTabsAndTheCarQueue() {
        HomeActivity home = openHome();
        // Until the server answers, the status button reads FORA DE SERVICO.
        assertEquals("FORA DE SERVICO", statusText(home));
        serverSetsStatus("OCUPADO");
        host.await(() -> statusText(home).equals("OCUPADO") ? true : null, 20000);

        TabLayout tabs = home.findViewById(R.id.homeTabLayout);
        List<String> tabTexts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTexts.add(tabs.getTabAt(i).getText().toString());
        }
        // The four tabs in order; Fila is index 3, the position checked after the toggle button
        // below.
        assertEquals(Arrays.asList("Status", "PAs", "Pendências", "Fila"), tabTexts);

        TextView queueName = home.findViewById(R.id.carQueueNameTextView);
        host.await(() -> queueName.getText().toString().equals("Fila Congonhas") ? true : null, 20000);
        // Queue entries read as position, "º - ", then car number.
        assertEquals("1º - 412", ((ListView) home.findViewById(R.id.carQueueListView)).getAdapter().getItem(0));
        // The PA list's button switches to the car queue.
        home.findViewById(R.id.toggleFab).performClick();
        host.pump();
        // The toggle selects the Fila tab and swaps the map layout out for the queue layout.
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, home.findViewById(R.id.carQueueLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.homeMapLayout).getVisibility());
    }

    @Test
    public void choosingLivreSendsAStatusMessageAndTheRepliedStatusIsShown() {
        HomeActivity home = openHome();
        serverSetsStatus("OCUPADO");
        host.await(() -> statusText(home).equals("OCUPADO") ? true : null, 20000);

        home.findViewById(R.id.changeStatusButton).performClick();
        AlertDialog dialog = latestDialog();
        // From OCUPADO the dialog offers exactly LIVRE and FIM DE JORNADA, so item 0 is LIVRE.
        assertEquals(Arrays.asList("LIVRE", "FIM DE JORNADA"), items(dialog.getListView()));
        dialog.getListView().performItemClick(null, 0, 0);
        host.pump();

        assertEquals("LIVRE", awaitSent("StatusMessage", "status", "LIVRE").get("status").getAsString());
        host.await(() -> statusText(home).equals("LIVRE") ? true : null, 20000);
    }

    @Test
    public void anotaPaChecksInAtTheNearestPaWhoseCircleAndTheTaxiReachTheMap() {
        HomeActivity home = openHome();
        serverSetsStatus("LIVRE");
        host.await(() -> statusText(home).equals("LIVRE") ? true : null, 20000);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Waits until something listens on the GPS provider, so the simulated fix has a receiver.
        host.await(() -> shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty() ? null : true, 20000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5614);
        fix.setLongitude(-46.6559);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // The fix carries current wall-clock and elapsed-realtime times.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // LIVRE: a LocationMessage every 10 s
        host.await(() -> host.server.received("LocationMessage").stream() // the server learns where the car is
                .anyMatch(message -> message.getAsJsonObject("header").has("locationLatitude")) ? true : null, 20000);
        // Clearing the recorded options makes drawn() see only what this check-in and the map draw
        // next.
        MapsOnDevice.drawn.clear();

        home.findViewById(R.id.changeStatusButton).performClick();
        ListView statuses = latestDialog().getListView();
        // The entry is found by its text, since the offered statuses depend on the current one.
        int index = items(statuses).indexOf("ANOTA PA");
        statuses.performItemClick(null, index, index);
        host.pump();
        host.await(() -> statusText(home).equals("NO PA 2º") ? true : null, 20000);
        assertEquals("PA Paulista", ((TextView) home.findViewById(R.id.statusLabelTextView)).getText().toString());
        // The circle is centred on the PA's point (-23.56168, -46.65598), not on the car's fix
        // (-23.5614, -46.6559).
        assertEquals(new LatLng(-23.56168, -46.65598), host.await(() -> drawn(CircleOptions.class), 20000).getCenter());

        // The driver turns the map on (Home, singleTop, rebuilds itself); the location service's next fused fix shows the taxi.
        home.findViewById(R.id.showMapFab).performClick();
        // Confirms the dialog that the map button opens.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The HomeActivity intent that Home starts is handed to the existing controller through
        // newIntent, between pause and resume, instead of building a second activity.
        homeController.pause().newIntent(host.await(() -> nextStarted(HomeActivity.class), 20000)).resume();
        host.pump();
        // The same fix again; the marker must sit exactly at the car's coordinates.
        shadowOf(locationManager).simulateLocation(fix);
        assertEquals(new LatLng(-23.5614, -46.6559), host.await(() -> drawn(MarkerOptions.class), 20000).getPosition());
    }

    @Test
    public void journeyStartAsksThePasswordWhenThePreferencesSaySoAndTheServerChecksIt() {
        // With this preference on, starting the journey goes through the password dialog.
        Preferences.getInstance(app).setShowSavePassOnJourneyStart(true);
        HomeActivity home = openHome();

        startJourneyWithPassword(home, "9999");
        // The wrong password goes out with status INICIO DE JORNADA; the server refuses it, a
        // toast says so and the status stays FORA DE SERVICO.
        assertEquals("INICIO DE JORNADA", awaitSent("StatusMessage", "password", "9999").get("status").getAsString());
        host.await(() -> "Senha inválida.".equals(ShadowToast.getTextOfLatestToast()) ? true : null, 20000);
        assertEquals("FORA DE SERVICO", statusText(home));

        startJourneyWithPassword(home, "1234");
        awaitSent("StatusMessage", "password", "1234");
        host.await(() -> statusText(home).equals("INICIO DE JORNADA") ? true : null, 20000);
        // With the save box ticked, the accepted password is kept in preferences.
        assertEquals("1234", Preferences.getInstance(app).getStartJourneyPassword());
    }

    @Test
    public void paListFillsFromTheServersPaListMessage() {
        HomeActivity home = openHome();
        // Opening Home makes the app ask the server for the PA list.
        host.awaitReceived("RequestPaListMessage");
        ListView listView = home.findViewById(R.id.listView);
        // The ListView wraps its adapter in a HeaderViewListAdapter; the wrapped one counts only
        // PA rows, not header views.
        ListAdapter rows = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        host.await(() -> rows.getCount() == 3 ? true : null, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((PaListFragment.PaListItem) rows.getItem(i)).name);
        }
        assertTrue(names.containsAll(Arrays.asList("PA Praça da Sé", "PA Paulista", "PA Congonhas")));

        // an empty list shows the notice, and the next refresh with entries hides it again
        PaListMessage empty = (PaListMessage) MessageBuilder.messageFromHeaderAndBody(
                "{\"messageType\":\"PaListMessage\",\"messageId\":\"950\"}", "{\"paList\":[]}");
        // The empty list is run through MessageActionFactory as if the server had pushed it.
        MessageActionFactory.create(empty).execute(empty, app);
        host.pump();
        TextView noItem = home.findViewById(R.id.homePaListLayout).findViewById(R.id.noItemTextView);
        assertEquals(View.VISIBLE, noItem.getVisibility());
        // Fifteen seconds of looper time let the next refresh bring the three PAs back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        host.await(() -> rows.getCount() == 3 ? true : null, 20000);
        assertEquals(View.GONE, noItem.getVisibility());
    }

    @Test
    public void paListScreenBackWithoutBeingRecreatedShowsTheList() {
        // Only PaListActivity is built here, so homeController stays null and tearDown skips it.
        ActivityController<PaListActivity> controller = Robolectric.buildActivity(PaListActivity.class).setup();
        // the driver leaves the screen (its state is saved) and comes back to the same activity
        controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        host.pump();

        ListView listView = controller.get().findViewById(R.id.listView);
        // The list must hold more than one row after the restart, without the activity being
        // recreated.
        host.await(() -> listView != null && listView.getAdapter().getCount() > 1 ? true : null, 20000);
        controller.pause().stop().destroy();
    }

    @Test
    public void pendenciesPushFillsTheListAndSelectingOneSendsSelectPendency() {
        HomeActivity home = openHome();
        // The server pushes one pending ride, qru 5001, to this device's mobile id.
        host.server.dispatchPendencies(DeviceHost.MOBILE_ID, Arrays.asList("5001"));
        ListView listView = home.findViewById(R.id.itemsListView);
        host.await(() -> listView.getAdapter().getCount() == 1 ? true : null, 20000);
        PendenciesMessage.Pendency pendency = (PendenciesMessage.Pendency) listView.getAdapter().getItem(0);
        assertEquals("5001", pendency.getQru());
        // The description starts with the customer's name.
        assertTrue(pendency.getDescription().startsWith("Maria Souza"));
        assertEquals(View.GONE, home.findViewById(R.id.homePendencyListLayout).findViewById(R.id.noItemTextView).getVisibility());

        // the shared list is emptied before a refresh; the driver taps the item still shown
        PendencyListFragment.clearPendencies();
        // The tap still carries 5001 even though the shared list was just emptied.
        listView.performItemClick(null, 0, 0);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals("5001", awaitSent("SelectPendencyMessage", "qru", "5001").get("qru").getAsString());
    }

    @Test
    public void messageToBaseSendsTheFreeText() {
        // Two preset messages; index 1, "Digitar mensagem", is the free-text entry that
        // writeMessageToBase picks.
        Preferences.getInstance(app).putObject(Preferences.PREF_GENERAL_MESSAGE_TO_BASE_LIST, Arrays.asList("Vou almoçar", "Digitar mensagem"));
        HomeActivity home = openHome();

        writeMessageToBase(home, "Pneu furado");
        // The body holds the chosen preset in messageToBase and the typed text in userMessage.
        assertEquals("Digitar mensagem", awaitSent("MessageToBaseMessage", "userMessage", "Pneu furado").get("messageToBase").getAsString());
        host.await(() -> "Mensagem enviada.".equals(ShadowToast.getTextOfLatestToast()) ? true : null, 20000);
        // Exactly one message reaches the server, so the send is not repeated.
        assertEquals(1, host.server.received("MessageToBaseMessage").size());
    }

    @Test
    public void logoutSendsLogoutMessageEndsTheSessionAndTheLoginScreenWaitsForTheCarNumber() {
        HomeActivity home = openHome();
        // Logout asks for confirmation; the positive button goes ahead.
        shadowOf(home).clickMenuItem(R.id.logout_action);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();

        host.awaitReceived("LogoutMessage");
        Intent login = host.await(() -> nextStarted(LoginActivity.class), 20000);
        assertNull(Preferences.getInstance(app).getAuthenticatedUser());
        assertFalse(TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
        // Home finishes itself, the saved user is cleared and the session is no longer
        // authenticated.
        assertTrue(home.isFinishing());
        assertLoginWaitsForTheCarNumber(login);
    }

    @Test
    public void serverLogoffStopsTheServicesAndTheLoginScreenWaitsForTheCarNumber() {
        openHome();
        host.pump();
        // While logged in, the app holds a wake lock; the logoff below must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The logoff runs locally through MessageActionFactory, as a server push would.
        LogoffMessage logoffMessage = new LogoffMessage();
        MessageActionFactory.create(logoffMessage).execute(logoffMessage, app);
        host.pump();
        Intent login = host.await(() -> nextStarted(LoginActivity.class), 20000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertLoginWaitsForTheCarNumber(login);
    }

    /** The login screen neither continues by itself nor retries in 30 s; the typed car number logs in. */
    private void assertLoginWaitsForTheCarNumber(Intent intent) {
        // The LoginMessage count before the screen opens shows that idling sends none and the OK
        // button sends exactly one.
        int logins = host.server.received("LoginMessage").size();
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // Thirty seconds of looper time, the span a retry would need to show up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        host.pump();
        EditText remoteId = loginController.get().findViewById(R.id.remoteIdEditText);
        // The car-number field starts empty and must be typed.
        assertEquals("", remoteId.getText().toString());

        remoteId.setText(DeviceHost.REMOTE_ID);
        loginController.get().findViewById(R.id.okButton).performClick();
        host.await(() -> nextStarted(HomeActivity.class), 20000);
        assertEquals(logins + 1, host.server.received("LoginMessage").size());
        loginController.pause().stop().destroy();
    }

    @Test
    public void generateJobFormSendsGenerateJobMessageAndAnOptionsReplyOpensTheOptionsScreen() throws Exception {
        HomeActivity home = openHome();
        // The menu item opens the job form as a dialog with four fields.
        shadowOf(home).clickMenuItem(R.id.generate_job_action);
        AlertDialog form = latestDialog();
        ((EditText) form.findViewById(R.id.companyCodeEditText)).setText("ACME");
        ((EditText) form.findViewById(R.id.cpfCnpjEditText)).setText("12345");
        ((EditText) form.findViewById(R.id.phoneEditText)).setText("11999990000");
        ((EditText) form.findViewById(R.id.passwordEditText)).setText("4321");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();

        JsonObject sent = awaitSent("GenerateJobMessage", "companyCode", "ACME");
        // The form sends type "Corporativo" and puts the CPF/CNPJ field into reOrName.
        assertEquals("Corporativo", sent.get("type").getAsString());
        assertEquals("12345", sent.get("reOrName").getAsString());
        assertEquals("11999990000", sent.get("phone").getAsString());
        Intent options = host.await(() -> nextStarted(GenerateJobOptionsActivity.class), 20000);
        // The options screen gets the server's reply, status "O" with two level4 entries, and the
        // original request, password included, as serializable extras.
        GenerateJobResponseMessage response = (GenerateJobResponseMessage) options.getSerializableExtra(GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_RESPONSE_MESSAGE);
        assertEquals("O", response.getBody().status);
        assertEquals(2, response.getBody().level4List.size());
        GenerateJobMessage request = (GenerateJobMessage) options.getSerializableExtra(GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_MESSAGE);
        assertEquals("4321", request.getBody().getPassword());
    }

    @Test
    public void menuShowsTheEntriesTheConfigAllowsAndAReportOpensTheReportScreen() throws Exception {
        HomeActivity home = openHome();
        // A RoboMenu is filled by calling Home's create and prepare callbacks directly, so
        // visibility reflects the config.
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        boolean debuggable = TaxifoneDriverApplication.getInstance().isDebuggable();
        int[] ids = {R.id.checkout_action, R.id.my_account_action, R.id.credit_card_action, R.id.report_action,
                R.id.generate_job_action, R.id.track_car_action, R.id.mechanics_action, R.id.terminal_test_action,
                R.id.log_list_action, R.id.settings_action, R.id.logout_action};
        // Visibility flags line up with ids index by index; the log list follows isDebuggable, and
        // each failure names the item's title.
        boolean[] visible = {true, true, false, true, true, false, false, false, debuggable, true, true};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(menu.findItem(ids[i]).getTitle().toString(), visible[i], menu.findItem(ids[i]).isVisible());
        }

        shadowOf(home).clickMenuItem(R.id.report_action);
        ListView reports = latestDialog().getListView();
        int index = items(reports).indexOf("Dados do motorista");
        reports.performItemClick(null, index, index);
        host.pump();
        Intent report = host.await(() -> nextStarted(ReportActivity.class), 20000);
        // EXTRA_CONTENT is URL-encoded, so it is decoded as UTF-8 before looking for the driver's
        // name.
        assertTrue(URLDecoder.decode(report.getStringExtra("EXTRA_CONTENT"), "UTF-8").contains("João da Silva"));
    }

    @Test
    public void okOnALoopingTextMessageStopsItsBeep() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, so the last one is the beep for this message.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        HomeActivity home = openHome();
        TextMessageEntity message = new TextMessageEntity();
        message.setType("TOAST");
        // An INTERMITENT sound keeps playing until the message is acknowledged.
        message.setSoundType("INTERMITENT");
        message.setText("Boa tarde");
        home.showTextMessage(message);
        host.pump();
        MediaPlayer beep = players.get(players.size() - 1);
        assertTrue(beep.isPlaying());

        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertFalse(beep.isPlaying());
    }

    private HomeActivity openHome() {
        // Home is launched with CLEAR_TASK and NEW_TASK, as a fresh task.
        Intent intent = new Intent(app, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        homeController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Pumping lets the start-up messages go out before the test goes on.
        host.pump();
        return homeController.get();
    }

    /** A status the app sends on its own (as the location service does), answered by the server's StatusMessage. */
    private void serverSetsStatus(String status) {
        // The status message goes upstream as the app would send it; the server answers with its
        // own StatusMessage.
        UpstreamMessageService.send(new MessageBuilder(app).createStatusMessage(status), app);
        host.pump();
    }

    private void startJourneyWithPassword(HomeActivity home, String password) {
        home.findViewById(R.id.changeStatusButton).performClick();
        AlertDialog statusDialog = latestDialog();
        // From FORA DE SERVICO the only choice is INICIO DE JORNADA, at position 0.
        assertEquals(Arrays.asList("INICIO DE JORNADA"), items(statusDialog.getListView()));
        statusDialog.getListView().performItemClick(null, 0, 0);
        AlertDialog passwordDialog = latestDialog();
        ((EditText) passwordDialog.findViewById(R.id.passwordEditText)).setText(password);
        ((CheckBox) passwordDialog.findViewById(R.id.savePasswordCheckBox)).setChecked(true);
        passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    private void writeMessageToBase(HomeActivity home, String text) {
        home.findViewById(R.id.textMessageFab).performClick();
        // Position 1 is "Digitar mensagem" given the preset list; the text goes into the dialog's
        // priceEditText field.
        latestDialog().getListView().performItemClick(null, 1, 1);
        AlertDialog input = latestDialog();
        ((EditText) input.findViewById(R.id.priceEditText)).setText(text);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    /** Waits for a message of that type whose body field has that value, and returns its body. */
    private JsonObject awaitSent(String messageType, String field, String value) {
        // Each poll scans every message of the type received so far and returns the first body
        // whose field, read as a string, equals the value.
        return host.await(() -> {
            for (JsonObject message : host.server.received(messageType)) {
                JsonObject body = message.getAsJsonObject("body");
                if (body.has(field) && value.equals(body.get(field).getAsString())) {
                    return body;
                }
            }
            return null;
        }, 20000);
    }

    private AlertDialog latestDialog() {
        // Pumping first makes sure a dialog opened by the last click is shown before it is read.
        host.pump();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> items(ListView listView) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Entries are compared by their toString text.
            items.add(listView.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** The first circle or marker added to the map stand-in since it was cleared, or null. */
    private static <T> T drawn(Class<T> type) {
        // The first match in recorded order wins; null keeps the caller's await waiting.
        for (Object options : MapsOnDevice.drawn) {
            if (type.isInstance(options)) {
                return type.cast(options);
            }
        }
        return null;
    }

    private static String statusText(HomeActivity home) {
        // The current status is the text of the change-status button.
        return ((Button) home.findViewById(R.id.changeStatusButton)).getText().toString();
    }

    private Intent nextStarted(Class<?> activityClass) {
        Intent intent;
        // Takes intents off the queue until one matches; non-matching intents are consumed and
        // lost, and an empty queue gives null.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
                return intent;
            }
        }
        return null;
    }
}
