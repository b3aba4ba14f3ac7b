/*
 * Drives the driver app's background work end to end under Robolectric against the in-process
 * server that DeviceHost starts fresh before each test and stops after it. Location fixes go in
 * through the shadow LocationManager, and server traffic comes back as parsed JSON messages.
 * Simulated time is the main looper's clock, which idle advances before pumping the host. The
 * tests cover location reporting, the location-lost watchdog, service restarts, both task
 * executors, the security checks, duplicate pushes and background login retries. host.await polls
 * a lambda: null means not yet, and any other value ends the wait and is returned.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.FirebaseTokenOnDevice;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.event.LocationAvailabilityEvent;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /**
     * Remote id that the failed-login test stores on the company; that test expects the server to
     * answer a login with it with the blocked-driver reason.
     */
    private static final String BLOCKED_REMOTE_ID = "103";

    /**
     * The Robolectric application, used as the Context for services, system services and
     * preferences in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void fixFedToTheLocationManagerGoesOutInALocationMessageWithTheDriversStatus() {
        // Logs in first, so the location service is running and the server knows the driver.
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        // Sends the LIVRE status upstream; the location message checked below must carry it.
        UpstreamMessageService.send(new MessageBuilder(app).createStatusMessage("LIVRE"), app);
        // Waits until the stored driver status reads LIVRE, so the location is sent only after the
        // status has taken effect.
        host.await(() -> "LIVRE".equals(Preferences.getInstance().getTaxifoneDriverStatus()) ? true : null, 20000);
        awaitLocationListener();

        // An 8 m fix at the target latitude; the await below finds the message by that latitude
        // string.
        shadowOf(locationManager()).simulateLocation(fix(-23.5614, -46.6559, 8));
        host.pump();
        idle(10); // LIVRE: the company's sendLocationIntervalPref, 10 s

        // lastLocationMessageAt returns null until a LocationMessage with this latitude arrives,
        // so the await keeps polling until then.
        JsonObject message = host.await(() -> lastLocationMessageAt("-23.5614"), 20000);
        JsonObject body = message.getAsJsonObject("body");
        assertEquals("LIVRE", body.get("status").getAsString());
        // The fix was fed to the GPS provider, yet the body is expected to report it under the
        // fused provider.
        assertEquals("fused", body.getAsJsonObject("fineFusedLocation").get("provider").getAsString());
        assertEquals("-46.6559", message.getAsJsonObject("header").get("locationLongitude").getAsString());
    }

    /** Fixes that the pipeline rejects for over two minutes make the app report the location as lost. */
    @Test
    @Config(instrumentedPackages = "br.com.raldazo.taxifonedriver.androidservice.GlobalLocation")
    public void rejectedFixesForOverTwoMinutesMakeTheLocationUnavailable() {
        // Clears any sticky availability event left from an earlier test, so the asserts below
        // read only events posted after this login.
        EventBus.getDefault().removeStickyEvent(LocationAvailabilityEvent.class);
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        awaitLocationListener();

        // An accurate fix, which marks the location available.
        shadowOf(locationManager()).simulateLocation(fix(-22.9035, -43.2096, 8));
        host.pump();
        assertTrue(EventBus.getDefault().getStickyEvent(LocationAvailabilityEvent.class).isLocationAvailable());

        // Inaccurate fixes keep arriving (so the watchdog does not restart the service) and are dropped.
        for (int i = 0; i < 7; i++) {
            // Seven rounds of 20 s each, 140 s in all after the last accepted fix.
            idle(20);
            // Accuracy of 900 m, against 8 m for the accepted fix.
            shadowOf(locationManager()).simulateLocation(fix(-22.9035, -43.2096, 900));
            host.pump();
        }

        LocationAvailabilityEvent event = EventBus.getDefault().getStickyEvent(LocationAvailabilityEvent.class);
        assertFalse(event.isLocationAvailable());
        // 7 × 20 s = 140 s, so 140000 ms without a location, counted from the accurate fix.
        assertEquals(140000, event.getMilisWithoutLocation());
        // The toast uses a custom view, so its text is read from the view's messageTextView and
        // not from the toast's plain text.
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.messageTextView);
        assertEquals("Sem localização há 140 segundos.", toastText.getText().toString());
    }

    /** A restart, as after a stale location, leaves the GPS with as many listeners as before. */
    @Test
    public void restartedLocationServiceDoesNotStackGpsListeners() {
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        // Waits until login has registered a GPS listener, then pumps so the count below is taken
        // after startup has settled.
        awaitLocationListener();
        host.pump();
        // The number of GPS listeners before the restart is the baseline.
        int listeners = shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();

        // Stops the service and starts it again; an equal count afterwards shows that stopping
        // removed the listeners the new start adds back.
        app.stopService(new Intent(app, TaxifoneLocationService.class));
        host.pump();
        TaxifoneLocationService.start(false, app);
        host.pump();
        assertEquals(listeners, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    /** A task still running at its timeout is left to its worker, and later tasks still run one at a time. */
    @Test
    public void serialExecutorKeepsOneWorkerAfterATaskOutlivesItsTimeout() throws Exception {
        // slowStarted signals that the worker picked up the task, and slowReleased is the only way
        // to end its loop.
        CountDownLatch slowStarted = new CountDownLatch(1);
        CountDownLatch slowReleased = new CountDownLatch(1);
        AtomicBoolean slowDone = new AtomicBoolean();
        // Queued with a 1000 ms timeout, which idle(1) below makes expire while the task is still
        // spinning.
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<Void>() {
            @Override
            public Void doInBackground() {
                slowStarted.countDown();
                while (slowReleased.getCount() > 0) {
                    Thread.yield(); // a slow post, deaf to the interrupt
                }
                slowDone.set(true);
                return null;
            }
        }, 1000);
        // The timeout must be reached while the task is running, not while it is still queued.
        assertTrue(slowStarted.await(20, TimeUnit.SECONDS));
        idle(1); // the timeout
        slowReleased.countDown();
        // Waits for the timed-out task to finish on its own; the 200 ms sleep then lets its worker
        // return before the new tasks are queued.
        host.await(() -> slowDone.get() ? true : null, 20000);
        Thread.sleep(200);

        CountDownLatch firstReleased = new CountDownLatch(1);
        AtomicBoolean secondRan = new AtomicBoolean();
        // The first task blocks on firstReleased; the second only sets a flag.
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    firstReleased.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        });
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<Void>() {
            @Override
            public Void doInBackground() {
                secondRan.set(true);
                return null;
            }
        });
        // One second with the first task blocked: if the second ran in that time, a second worker
        // would be running tasks at once.
        Thread.sleep(1000);
        assertFalse(secondRan.get());
        firstReleased.countDown();
        // After the release, the second task must still run, which shows the worker was not lost.
        host.await(() -> secondRan.get() ? true : null, 20000);
    }

    /** The parallel executor cancels a tag's tasks still waiting to run and leaves the running one to finish. */
    @Test
    public void parallelExecutorRemovesOnlyTheTasksNotRunning() {
        // Switches to the parallel executor, the one removeAllNotRunning is tested on here.
        Preferences.getInstance().setServiceExecutor(Preferences.SERVICE_EXECUTOR_PARALLEL);
        CountDownLatch released = new CountDownLatch(1);
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // Both tasks carry the "location" tag from locationTask; the first blocks on released
        // until the test lets it go.
        TaskExecutor.getInstance().queue(locationTask("running", released, events));
        TaskExecutor.getInstance().queue(locationTask("waiting", null, events));
        // Waits until the first task is inside doInBackground, so it counts as running when the
        // removal comes.
        host.await(() -> events.contains("running ran") ? true : null, 20000);

        // Removes the tag's tasks that have not started: the expected list shows "waiting"
        // cancelled and never run.
        TaskExecutor.getInstance().removeAllNotRunning("location");
        released.countDown();
        host.await(() -> events.contains("running complete") ? true : null, 20000);
        // Gives any late callback a second to land, so an extra event would break the exact-list
        // check.
        idle(1);
        assertEquals(Arrays.asList("running ran", "waiting cancelled", "running complete"), events);
    }

    @Test
    public void mockLocationMakesTheSecurityCheckReportTheDriverBusy() {
        // Turns on the mock-location setting before login, so the first security check finds it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID); // the login starts the checks

        // awaitReceived waits for the server to receive a StatusMessage, which the check is
        // expected to send.
        JsonObject body = host.awaitReceived("StatusMessage").getAsJsonObject("body");
        assertEquals("OCUPADO", body.get("status").getAsString());
        assertEquals("MOCK_LOCATION_ENABLED", body.get("busyReason").getAsString());
    }

    @Test
    public void sixtySecondsWithoutTrafficMarkTheAppDisconnectedUntilTrafficReturns() throws Exception {
        // Registers without logging in; the security-check service is then built and started by
        // hand through its controller.
        host.register(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        ServiceController<SecurityChecksService> controller = Robolectric.buildService(SecurityChecksService.class).create().startCommand(0, 1);
        SecurityChecksService service = controller.get();
        // Right after start there is recent traffic, so the app is not disconnected.
        assertFalse(TaxifoneDriverApplication.getInstance().isDisconnected());

        // The service reads the wall clock (new Date()), which Robolectric does not move: the last
        // traffic is set 60 s back instead.
        Field lastTraffic = SecurityChecksService.class.getDeclaredField("lastNetworkTrafficDate");
        lastTraffic.setAccessible(true);
        // The field is set 60 s in the past, which is the threshold the test name gives.
        lastTraffic.set(service, new Date(System.currentTimeMillis() - 60 * 1000));
        idle(30); // the next check
        assertTrue(TaxifoneDriverApplication.getInstance().isDisconnected());

        // Any server traffic should clear the flag; a TOAST push is sent, delivered and pumped.
        host.server.dispatchText(DeviceHost.MOBILE_ID, "TOAST", "Boa tarde");
        host.deliverPushes();
        host.pump();
        assertFalse(TaxifoneDriverApplication.getInstance().isDisconnected());
        // Destroys the service this test created by hand.
        controller.destroy();
    }

    @Test
    public void duplicatePushIsProcessedOnceAndAcknowledgedOnce() {
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        String messageId = host.server.dispatchText(DeviceHost.MOBILE_ID, "DIALOG", "Compareça à central.");
        // Takes the single push queued for the device token; the same map is delivered twice below
        // as a duplicate.
        List<Map<String, String>> pushes = host.server.takePushes(FirebaseTokenOnDevice.token);
        assertEquals(1, pushes.size());
        // One service instance handles both copies, so the second copy reaches the same instance.
        MyFirebaseMessagingService firebase = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        firebase.onMessageReceived(remoteMessage(pushes.get(0)));
        firebase.onMessageReceived(remoteMessage(pushes.get(0)));

        // A later push is handled after the copy, so once its ACK is in, any ACK of the copy would be too.
        String laterId = host.server.dispatchText(DeviceHost.MOBILE_ID, "TOAST", "Boa tarde");
        // acknowledgements is empty until the later push's ACK arrives; the await returns true
        // only after that.
        host.await(() -> acknowledgements(laterId).isEmpty() ? null : true, 20000);

        // Exactly one ACK for the duplicated push.
        assertEquals(1, acknowledgements(messageId).size());
        // Date(0) with no filter counts every stored text message, so 1 means the copy was not
        // stored a second time.
        assertEquals(1, TextMessageEntity.findAllByCreatedAtGreaterThanOrEqAndFilter(new Date(0), null).getCount());
    }

    @Test
    public void failedBackgroundLoginShowsTheServersReasonAndIsRetried() {
        // Stores a company with the blocked remote id and a last authenticated user, so the
        // service has what it needs to log in by itself.
        Company company = new Company();
        company.setCompanyId(DeviceHost.COMPANY_ID);
        company.setRemoteId(BLOCKED_REMOTE_ID);
        Preferences.getInstance(app).setCompany(company);
        User user = new User();
        user.setUserName("username");
        user.setPassword("password");
        Preferences.getInstance(app).setLastAuthenticatedUser(user);

        TaxifoneLocationService.start(true, app); // logs in by itself, as after a restart
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // loginErrorText returns null until the login notification exists; its text is the
        // server's reason.
        assertEquals("Motorista bloqueado. Procure a central.", host.await(() -> loginErrorText(notificationManager), 20000));
        assertEquals(1, host.server.received("LoginMessage").size());

        // Clearing the notifications makes the next await depend on a new notification, posted by
        // the retry.
        notificationManager.cancelAll();
        // Advances 10 s, letting the retry go out; a second LoginMessage proves it was sent.
        idle(10);
        assertEquals("Motorista bloqueado. Procure a central.", host.await(() -> loginErrorText(notificationManager), 20000));
        assertEquals(2, host.server.received("LoginMessage").size());
    }

    /**
     * Builds a task tagged "location", the tag that removeAllNotRunning is called with. Each
     * callback appends "<name> ran", "<name> complete" or "<name> cancelled" to events, so the
     * test can check order. A null latch makes doInBackground return at once; otherwise it blocks
     * for up to 20 s until the latch is released.
     */
    private static TaskExecutor.Task<Void> locationTask(String name, CountDownLatch released, List<String> events) {
        return new TaskExecutor.Task<Void>() {
            @Override
            public String getTag() {
                return "location";
            }

            @Override
            public Void doInBackground() {
                events.add(name + " ran");
                try {
                    if (released != null) released.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the executor can still see the interrupt.
                    Thread.currentThread().interrupt();
                }
                return null;
            }

            @Override
            public void onComplete(Void result) {
                events.add(name + " complete");
            }

            @Override
            public void onCancelled() {
                events.add(name + " cancelled");
            }
        };
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Waits for the services that the login started to listen to the GPS. */
    private void awaitLocationListener() {
        // Returns null while no GPS listener is registered, so the await keeps polling until one
        // is.
        host.await(() -> shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty() ? null : true, 20000);
    }

    /**
     * Builds a GPS fix stamped with the current wall clock and elapsed-realtime clock, so it reads
     * as fresh; accuracy is in metres.
     */
    private static Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Moves the main looper's clock on by the given seconds, running whatever was due in that
     * time, then pumps the host so work it started is processed too.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.pump();
    }

    /**
     * Searches from the newest received LocationMessage back and returns the first whose header
     * latitude matches the string, skipping headers without one. It returns null when none
     * matches, which keeps host.await waiting.
     */
    private JsonObject lastLocationMessageAt(String latitude) {
        List<JsonObject> messages = host.server.received("LocationMessage");
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject header = messages.get(i).getAsJsonObject("header");
            if (header.has("locationLatitude") && latitude.equals(header.get("locationLatitude").getAsString())) {
                return messages.get(i);
            }
        }
        return null;
    }

    /**
     * Collects the AcknowledgeMessages whose header messageOriginId equals the given id, in the
     * order received; the list is empty if none has arrived.
     */
    private List<JsonObject> acknowledgements(String messageId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject ack : host.server.received("AcknowledgeMessage")) {
            if (messageId.equals(ack.getAsJsonObject("header").get("messageOriginId").getAsString())) {
                result.add(ack);
            }
        }
        return result;
    }

    /**
     * Copies each push entry into a Bundle as a string, so RemoteMessage sees the same data the
     * server queued.
     */
    private static RemoteMessage remoteMessage(Map<String, String> push) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : push.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Reads the text of the login notification; returns null if no notification has that id, which
     * keeps the await polling.
     */
    private static String loginErrorText(NotificationManager notificationManager) {
        Notification notification = shadowOf(notificationManager).getNotification(NotificationService.NOTIFICATION_ID_LOGIN);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
