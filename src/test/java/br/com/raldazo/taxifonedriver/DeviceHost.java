package br.com.raldazo.taxifonedriver;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import br.com.raldazo.taxifonedriver.androidservice.MyFirebaseMessagingService;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import companyserver.CompanyServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part under Robolectric: a fresh server stand-in, the settings that point the app at
 * it, what a user grants, the services the app starts or binds (run as Android would run them),
 * the app's raw sounds for the media player, and the pushes that Google Play services would
 * deliver to MyFirebaseMessagingService.
 */
public class DeviceHost {

    public static final String MOBILE_ID = "device-1";
    public static final String COMPANY_ID = "1001";
    public static final String REMOTE_ID = "101";

    /** The running host, to which ServiceBindingOnDevice hands the app's bindService calls. */
    static DeviceHost current;

    public final CompanyServer server = new CompanyServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private MyFirebaseMessagingService firebaseService;
    private int startId;

    public static DeviceHost start() throws Exception {
        DeviceHost host = new DeviceHost();
        host.server.start();
        Preferences.getInstance(host.app).putString(AuthenticationService.PREF_PROPERTIES_URL, host.server.baseUrl() + "/properties/%s");
        // the hosts that a fresh device, with no company stored yet, already reaches: the new driver's uploads and address search
        host.server.hostSettings().forEach(Preferences.getInstance(host.app)::putString);
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, MOBILE_ID);
        Settings.Global.putInt(host.app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        ShadowApplication shadowApp = shadowOf(host.app);
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        host.loadSounds();
        host.newToken();
        current = host;
        return host;
    }

    /** Hands the app a new FCM token, as Google Play services does when the app is installed and on a refresh. */
    public String newToken() {
        FirebaseTokenOnDevice.token = UUID.randomUUID().toString();
        firebaseService().onNewToken(FirebaseTokenOnDevice.token);
        return FirebaseTokenOnDevice.token;
    }

    public void stop() {
        drainTasks();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        server.stop();
        current = null;
    }

    /**
     * Gives the media player each of the app's raw sounds, as opened by id (MediaPlayer.create) or
     * by its descriptor (setDataSource), with the length its WAV header gives, as a device's
     * decoder would. A raw resource's descriptor is the app's package file at the sound's offset.
     */
    private void loadSounds() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(app.getResources().openRawResource(id)))) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate()), 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id), info);
                try (AssetFileDescriptor afd = app.getResources().openRawResourceFd(id)) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), info);
                }
            } catch (UnsupportedAudioFileException e) {
                // not a sound (the map style)
            }
        }
    }

    /** Stores the company and its driver as the login screen would and registers the device through the app's own AuthenticationService. */
    public void register(String companyId, String remoteId) {
        Company company = new Company();
        company.setCompanyId(companyId);
        company.setRemoteId(remoteId);
        Preferences preferences = Preferences.getInstance(app);
        preferences.setCompany(company);
        User user = new User();
        user.setUserName("username");
        user.setPassword("password");
        preferences.setLastAuthenticatedUser(user);
        AuthenticationService authenticationService = new AuthenticationService(app);
        authenticationService.fetchPropertiesAndUpdateCompany(20000, 20000);
        authenticationService.registerMobile(preferences.getCompany());
    }

    /**
     * Registers the device, logs in through the app's own AuthenticationService, the reply coming
     * back as a push, then asks for the driver's configuration, as the login screen does after a login.
     */
    public void login(String companyId, String remoteId) {
        register(companyId, remoteId);
        Preferences preferences = Preferences.getInstance(app);
        new AuthenticationService(app).login(true);
        await(() -> TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess() ? true : null, 20000);
        UpstreamMessageService.send(new MessageBuilder(app).createConfigRequestMessage(), app);
        await(() -> preferences.getTaximeterConfig(), 20000);
    }

    /** Lets the single-worker executor finish what the test queued while the server is still up. */
    private void drainTasks() {
        AtomicBoolean done = new AtomicBoolean();
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return true;
            }

            @Override
            public void onComplete(Boolean result) {
                done.set(true);
            }
        });
        await(() -> done.get() ? true : null, 60000);
    }

    /** Runs the main looper, the started services and the pushes until nothing is left to do. */
    public void pump() {
        for (int i = 0; i < 50; i++) {
            boolean busy = idleMainLooper();
            busy |= runStartedServices();
            busy |= deliverPushes() > 0;
            if (!busy) {
                return;
            }
        }
    }

    /** Pumps until condition gives a non-null value, sleeping between rounds (background threads post to the server). */
    public <T> T await(Supplier<T> condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            pump();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the server stand-in has received a message of that type from the app and returns the latest. */
    public com.google.gson.JsonObject awaitReceived(String messageType) {
        return await(() -> {
            List<com.google.gson.JsonObject> received = server.received(messageType);
            return received.isEmpty() ? null : received.get(received.size() - 1);
        }, 20000);
    }

    private boolean idleMainLooper() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        return busy;
    }

    /** Starts (or hands the intent to) each service the app asked for, and destroys those stopped by another. */
    private boolean runStartedServices() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean busy = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                continue; // another app's service
            }
            busy = true;
            service(intent).withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        return busy;
    }

    /** Binds the app's own service as Android does: creates it unless it runs, and hands the binder from its onBind to the connection. */
    boolean bind(Intent intent, ServiceConnection connection) {
        IBinder binder = service(intent).get().onBind(intent);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
        return true;
    }

    /** The running service the intent names, created if it does not run. */
    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Intent intent) {
        String className = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(className);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(className), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.put(className, controller);
        }
        return controller;
    }

    /** Hands each push the server queued for this device's token to MyFirebaseMessagingService. */
    public int deliverPushes() {
        List<Map<String, String>> pushes = server.takePushes(FirebaseTokenOnDevice.token);
        if (pushes.isEmpty()) {
            return 0;
        }
        MyFirebaseMessagingService firebaseService = firebaseService();
        for (Map<String, String> data : pushes) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            firebaseService.onMessageReceived(new RemoteMessage(bundle));
        }
        return pushes.size();
    }

    private MyFirebaseMessagingService firebaseService() {
        if (firebaseService == null) {
            firebaseService = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        }
        return firebaseService;
    }
}
