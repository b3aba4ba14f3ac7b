/*
 * Runs the start-up path against the host's server, from the launcher to the home screen. Each
 * test prepares Preferences, a file or a loopback HTTP server, builds a screen with Robolectric,
 * and waits with host.await for a started intent, toast, alert, notification or server message.
 * The helpers store a company and driver as a past run leaves them and pull started intents from
 * the application's shadow. They also play the camera by writing a JPEG into the file the form
 * prepared, and read the newest alert. Reading started intents consumes them, so each nextStarted
 * call sees only intents not drained by an earlier call.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.GooglePlaceService;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, from the launcher to the home intent: splash, login file, self-update, company
 * configuration, login, background login, push-token registration and the new driver's form,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The company name expected from the server for COMPANY_ID. It is checked on the splash, in
     * the new-driver intent and in the stored company.
     */
    private static final String COMPANY_NAME = "Rádio Táxi Paulista";

    /**
     * The one application whose Preferences and shadow every helper and assertion in a test uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        // start() does not log in. The tests that need a session store a company and driver or
        // call host.login themselves.
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void splashWithoutCompanyOpensCompanyConfiguration() {
        // No company is stored, so the splash has nothing to load and moves on to company
        // configuration.
        launchSplash();

        host.await(() -> nextStarted(CompanyConfigurationActivity.class), 20000);
    }

    @Test
    public void splashWithStoredCompanyLoadsItsPropertiesShowsItsNameAndLogsTheDriverIn() {
        // Only the ids and last user are stored. The company's name and service URL must come from
        // the server during the splash.
        storeCompanyAndDriver(DeviceHost.REMOTE_ID);

        SplashActivity splash = launchSplash();

        host.await(() -> nextStarted(HomeActivity.class), 20000);
        assertEquals(COMPANY_NAME, ((TextView) splash.findViewById(R.id.companyNameEditText)).getText().toString());
        // The service URL is built as the server's base URL, then "/rest/", then the company id.
        assertEquals(host.server.baseUrl() + "/rest/" + DeviceHost.COMPANY_ID, Preferences.getInstance(app).getString("taxifoneServiceUrlPref", null));
        // Waits for the LoginMessage that the splash's login sends and checks the car number in
        // its header.
        assertEquals(DeviceHost.REMOTE_ID, host.awaitReceived("LoginMessage").getAsJsonObject("header").get("remoteId").getAsString());
    }

    @Test
    public void splashProvisionsTheDeviceFromTheLoginFileAndLogsStraightIn() throws Exception {
        // The splash reads this file under external storage: taxifone3/<package name>.config, with
        // one key=value line each for companyId and remoteId.
        File loginFile = new File(Environment.getExternalStorageDirectory(), "taxifone3/" + app.getPackageName() + ".config");
        loginFile.getParentFile().mkdirs();
        Files.write(loginFile.toPath(), ("companyId=" + DeviceHost.COMPANY_ID + "\nremoteId=" + DeviceHost.REMOTE_ID + "\n").getBytes(StandardCharsets.UTF_8));

        launchSplash();

        host.await(() -> nextStarted(HomeActivity.class), 20000);
        assertEquals(DeviceHost.REMOTE_ID, Preferences.getInstance(app).getCompany().getRemoteId());
        // After the import, the file holds only imported=true. trim() drops the line end.
        assertEquals("imported=true", new String(Files.readAllBytes(loginFile.toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void splashDownloadsANewerVersionAndHandsItToTheInstaller() throws Exception {
        // The bytes are not a real package; the test only checks that they arrive unchanged.
        byte[] apk = "apk".getBytes(StandardCharsets.UTF_8);
        // The served path carries version 2 in the file name, matching the lastVersionPref set
        // below.
        HttpServer updates = serve("/upd/taxifone_driver_2.apk", apk);
        try {
            storeCompanyAndDriver(DeviceHost.REMOTE_ID);
            Preferences.getInstance(app).putString("lastVersionPref", "2");
            // The update URL is only scheme, host and port, so the splash must add the /upd/ path
            // itself to hit the served file.
            Preferences.getInstance(app).putString("apkUpdateUrlPref", "http://127.0.0.1:" + updates.getAddress().getPort());

            launchSplash();

            Intent install = host.await(() -> nextStarted(intent -> Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction())), 20000);
            // The installer gets a content URI through the provider authority "<package>.provider"
            // with the "files" root. It points at the file that the next line reads from the app's
            // files directory.
            assertEquals("content://" + app.getPackageName() + ".provider/files/taxifone_driver_2.apk", install.getData().toString());
            assertArrayEquals(apk, Files.readAllBytes(app.getFileStreamPath("taxifone_driver_2.apk").toPath()));
        } finally {
            // The server is stopped in finally even if an assertion fails. stop(0) waits for no
            // pending exchange.
            updates.stop(0);
        }
    }

    @Test
    public void companyConfigurationLinksTheNewDriverAndStoresTheTypedCompanyBeforeStartingOver() {
        CompanyConfigurationActivity screen = Robolectric.buildActivity(CompanyConfigurationActivity.class).setup().get();
        type(screen, R.id.companyIdEditText, DeviceHost.COMPANY_ID);
        // The new-driver button needs only the company id; no car number has been typed yet.
        screen.findViewById(R.id.newDriverAccountButton).performClick();

        Intent newDriver = host.await(() -> nextStarted(NewDriverAccountActivity.class), 20000);
        assertEquals(DeviceHost.COMPANY_ID, newDriver.getStringExtra(NewDriverAccountActivity.EXTRA_IN_COMPANY_ID));
        assertEquals(COMPANY_NAME, newDriver.getStringExtra(NewDriverAccountActivity.EXTRA_IN_COMPANY_NAME));
        // Nothing is stored while only the new-driver link is used. The company is stored only
        // after OK below.
        assertNull(Preferences.getInstance(app).getCompany());

        type(screen, R.id.remoteIdEditText, DeviceHost.REMOTE_ID);
        screen.findViewById(R.id.okButton).performClick();

        // With a valid company and car number, OK stores the company and starts the splash again.
        host.await(() -> nextStarted(SplashActivity.class), 20000);
        Company company = Preferences.getInstance(app).getCompany();
        assertEquals(DeviceHost.COMPANY_ID, company.getCompanyId());
        assertEquals(DeviceHost.REMOTE_ID, company.getRemoteId());
        assertEquals(COMPANY_NAME, company.getCompanyName());
    }

    @Test
    public void companyConfigurationRefusesAnUnknownCompany() {
        CompanyConfigurationActivity screen = Robolectric.buildActivity(CompanyConfigurationActivity.class).setup().get();
        // "9999" is a company id the server has no configuration for.
        type(screen, R.id.companyIdEditText, "9999");
        type(screen, R.id.remoteIdEditText, DeviceHost.REMOTE_ID);
        screen.findViewById(R.id.okButton).performClick();

        assertEquals("Não foi possível obter as configurações da empresa 9999.", host.await(this::alertMessage, 20000));
        assertNull(Preferences.getInstance(app).getCompany());
        // Drains the started intents; null means no splash was started before this point.
        assertNull(nextStarted(SplashActivity.class));
    }

    @Test
    public void loginWithAKnownCarNumberEndsOnHome() {
        // The company's properties are fetched before LoginActivity is built, so the screen finds
        // a complete company.
        storeCompanyWithProperties(DeviceHost.REMOTE_ID);

        // No click is made: with a stored car number the screen logs in on its own.
        Robolectric.buildActivity(LoginActivity.class).setup();

        host.await(() -> nextStarted(HomeActivity.class), 20000);
        assertEquals("Autenticação realizada com sucesso.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginShowsTheServerTextForAnUnknownCarABlockedDriverAndAnotherLicenceKey() {
        // "999" is a car number the server does not know. The refusal comes back as a toast.
        storeCompanyWithProperties("999");
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The toast appears only after the server's reply, so its text is compared inside the
        // wait.
        host.await(() -> "Motorista 999 não cadastrado na empresa 1001.".equals(ShadowToast.getTextOfLatestToast()) ? true : null, 20000);

        // "103" is a car number the server reports as blocked, shown in an alert, not a toast.
        storeCompanyWithProperties("103");
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("Motorista bloqueado. Procure a central.", host.await(this::alertMessage, 20000));

        storeCompanyWithProperties(DeviceHost.REMOTE_ID);
        Company company = Preferences.getInstance(app).getCompany();
        // Storing a license key the server does not accept makes the login fail for the last case.
        company.setLicenseKey("LK-OUTRA");
        Preferences.getInstance(app).setCompany(company);
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The blocked-driver alert may still be the newest one showing. Comparing the text inside
        // the wait keeps polling until the license alert replaces it.
        host.await(() -> "Licença inválida para a empresa 1001.".equals(alertMessage()) ? true : null, 20000);
        // None of the three failed logins may have started the home screen.
        assertNull(nextStarted(HomeActivity.class));
    }

    @Test
    public void loginOkGoesToCompanyConfigurationWithoutACompanyAndSendsTheTypedUserAndPassword() {
        // Without any stored company, OK sends the driver to company configuration.
        LoginActivity firstRun = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(firstRun, R.id.remoteIdEditText, DeviceHost.REMOTE_ID);
        firstRun.findViewById(R.id.okButton).performClick();
        host.await(() -> nextStarted(CompanyConfigurationActivity.class), 20000);

        // after a logout the company is kept without its car number
        storeCompanyWithProperties(DeviceHost.REMOTE_ID);
        Company company = Preferences.getInstance(app).getCompany();
        // The company is kept but its car number is cleared, so the screen waits for typed input
        // instead of logging in on its own.
        company.setRemoteId(null);
        Preferences.getInstance(app).setCompany(company);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userNameEditText, "joao");
        type(login, R.id.passwordEditText, "1234");
        type(login, R.id.remoteIdEditText, DeviceHost.REMOTE_ID);
        login.findViewById(R.id.okButton).performClick();

        host.await(() -> nextStarted(HomeActivity.class), 20000);
        // The login body carries the typed user name and password as given.
        JsonObject body = host.awaitReceived("LoginMessage").getAsJsonObject("body");
        assertEquals("joao", body.get("username").getAsString());
        assertEquals("1234", body.get("password").getAsString());
        // The typed user is saved as the last authenticated user, the one a background login later
        // reuses.
        assertEquals("joao", Preferences.getInstance(app).getLastAuthenticatedUser().getUserName());
    }

    @Test
    public void loginCloseButtonClosesTheApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.closeButton).performClick();

        // The intent is read without a wait, so the click itself must queue it.
        Intent close = nextStarted(CloseAppActivity.class);
        // The flags must be exactly NEW_TASK and CLEAR_TASK with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, close.getFlags());
        // create() alone is enough for the close screen to be finishing.
        assertTrue(Robolectric.buildActivity(CloseAppActivity.class, close).create().get().isFinishing());
        // Closing also asks to stop the location service.
        assertEquals(TaxifoneLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backgroundLoginAuthenticatesTheLastDriver() {
        storeCompanyAndDriver(DeviceHost.REMOTE_ID);

        // Starting the location service with true runs a login without any screen, using the
        // stored company and last user.
        TaxifoneLocationService.start(true, app);

        // The session status is read from the application's singleton until the login succeeds.
        host.await(() -> TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess() ? true : null, 20000);
    }

    @Test
    public void backgroundLoginOfABlockedDriverNotifiesTheServerTextAndLeadsToCompanyConfiguration() {
        // The blocked car number "103" makes the background login fail.
        storeCompanyAndDriver("103");

        TaxifoneLocationService.start(true, app);

        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // getNotification returns null until the app posts under NOTIFICATION_ID_LOGIN, which
        // keeps the wait polling.
        Notification notification = host.await(() -> shadowOf(notificationManager).getNotification(NotificationService.NOTIFICATION_ID_LOGIN), 20000);
        assertEquals("Falha na Autenticação", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Motorista bloqueado. Procure a central.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens company configuration, as the pending intent's saved
        // intent shows.
        assertEquals(CompanyConfigurationActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newPushTokenRegistersTheDeviceForTheStoredCompanyAndThePushesFollowIt() {
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);

        // newToken hands the app a fresh push token and returns it for matching.
        String token = host.newToken();

        JsonObject registry = host.await(() -> {
            List<JsonObject> received = host.server.received("RegistryMobileMessage");
            // Only the newest registration is compared, since an earlier one may carry an older
            // token.
            JsonObject last = received.get(received.size() - 1);
            return token.equals(last.getAsJsonObject("body").get("messagingServiceToken").getAsString()) ? last : null;
        }, 20000);
        // The registration names the stored company and car number in its header.
        assertEquals(DeviceHost.COMPANY_ID, registry.getAsJsonObject("header").get("company").getAsString());
        assertEquals(DeviceHost.REMOTE_ID, registry.getAsJsonObject("header").get("remoteId").getAsString());
        // A TOAST text is pushed after the new registration. Its acknowledgement, matched by
        // messageOriginId, shows the push reached the device.
        String messageId = host.server.dispatchText(DeviceHost.MOBILE_ID, "TOAST", "Boa tarde");
        host.await(() -> host.server.received("AcknowledgeMessage").stream().anyMatch(ack ->
                messageId.equals(ack.getAsJsonObject("header").get("messageOriginId").getAsString())) ? true : null, 20000);
    }

    @Test
    public void newDriverAccountRefusesAnEmptyRequiredFieldAndAnInvalidCpf() {
        NewDriverAccountActivity screen = Robolectric.buildActivity(NewDriverAccountActivity.class,
                NewDriverAccountActivity.intent(DeviceHost.COMPANY_ID, COMPANY_NAME, app)).setup().get();
        assertEquals(COMPANY_NAME, ((TextView) screen.findViewById(R.id.companyNameTextView)).getText().toString());

        // An empty name fails the first required-field check.
        type(screen, R.id.nameEditText, "");
        screen.findViewById(R.id.okButton).performClick();
        assertEquals("O campo Nome é obrigatório.", alertMessage());

        type(screen, R.id.nameEditText, "Ana Souza");
        type(screen, R.id.rgEditText, "12.345.678-9");
        // These CPF check digits do not validate, unlike "111.444.777-35" used in the form tests
        // below.
        type(screen, R.id.cpfEditText, "123.456.789-00");
        screen.findViewById(R.id.okButton).performClick();
        assertEquals("CPF inválido.", alertMessage());
    }

    @Test
    public void addressSearchListsThePlacesOfTheAutocompleteService() {
        AddressSearchActivity screen = Robolectric.buildActivity(AddressSearchActivity.class).setup().get();
        AutoCompleteTextView field = screen.findViewById(R.id.addressAutoCompleteTextView);

        // Typing sets off the field's autocomplete, which fills the adapter later.
        field.setText("paulista");

        ListAdapter adapter = field.getAdapter();
        // The adapter is filled asynchronously, so its count is polled.
        host.await(() -> adapter.getCount() > 0 ? true : null, 20000);
        // A parent view is given so the row is inflated with layout params. text1 holds the main
        // text and text2 the secondary text.
        View row = adapter.getView(0, null, new FrameLayout(screen));
        assertEquals("Avenida Paulista, 1578", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals("Bela Vista, São Paulo - SP", ((TextView) row.findViewById(R.id.text2)).getText().toString());
    }

    /** An HTTP server on loopback that answers path with body; the caller stops it. */
    private static HttpServer serve(String path, byte[] body) throws IOException {
        // Port 0 lets the system choose a free port, read back through getAddress(). Backlog 0
        // uses the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // HttpServer matches contexts by path prefix, so a request to the path with a query string
        // or longer path is answered with the same body.
        server.createContext(path, exchange -> {
            // The length is sent up front, so the response has a fixed length equal to the body.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response body completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void addressSearchKeepsAPlaceWithoutSecondaryTextAndThePlacesAfterIt() throws Exception {
        // Two predictions: the first has no secondary_text, the second has one.
        byte[] reply = ("{\"status\":\"OK\",\"predictions\":["
                + "{\"place_id\":\"p1\",\"description\":\"Brasil\",\"structured_formatting\":{\"main_text\":\"Brasil\"}},"
                + "{\"place_id\":\"p2\",\"description\":\"Brasília, DF\",\"structured_formatting\":{\"main_text\":\"Brasília\",\"secondary_text\":\"DF\"}}]}")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer places = serve("/places/", reply);
        try {
            // Points the autocomplete service at the loopback server.
            Preferences.getInstance(app).putString("placesAutocompleteUrlPref", "http://127.0.0.1:" + places.getAddress().getPort() + "/places/");

            List<AutocompletePrediction> found = new GooglePlaceService(Arrays.asList("chave")).autocompleteSearch("bras", null, null);

            // Both predictions come back, so the one without secondary text neither is dropped nor
            // stops the parsing of the one after it.
            assertEquals(2, found.size());
            assertEquals("DF", found.get(1).getSecondaryText(null).toString());
        } finally {
            places.stop(0);
        }
    }

    @Test
    public void newDriverOnAFreshDeviceChoosesTheAddressUploadsThePhotosAndIsRegistered() throws Exception {
        CompanyConfigurationActivity configuration = Robolectric.buildActivity(CompanyConfigurationActivity.class).setup().get();
        type(configuration, R.id.companyIdEditText, DeviceHost.COMPANY_ID);
        // Starting from company configuration yields the same intent the app builds, not one made
        // by hand.
        configuration.findViewById(R.id.newDriverAccountButton).performClick();
        NewDriverAccountActivity screen = Robolectric.buildActivity(NewDriverAccountActivity.class,
                host.await(() -> nextStarted(NewDriverAccountActivity.class), 20000)).setup().get();
        type(screen, R.id.nameEditText, "Ana Souza");
        type(screen, R.id.rgEditText, "12.345.678-9");
        type(screen, R.id.cpfEditText, "111.444.777-35");
        type(screen, R.id.mobileEditText, "11912345678");
        type(screen, R.id.emailEditText, "ana@example.com");
        type(screen, R.id.driverLicenseEditText, "01234567890");
        type(screen, R.id.vehicleLicenseEditText, "98765432100");
        type(screen, R.id.licenseEditText, "987654");

        // Tapping the address field starts the search screen for a result instead of opening a
        // keyboard.
        screen.findViewById(R.id.addressEditText).performClick();
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        AddressSearchActivity searchScreen = Robolectric.buildActivity(AddressSearchActivity.class, search.intent).setup().get();
        AutoCompleteTextView field = searchScreen.findViewById(R.id.addressAutoCompleteTextView);
        field.setText("aeroporto");
        host.await(() -> field.getAdapter().getCount() > 0 ? true : null, 20000);
        // Selects the first suggestion through the listener directly. The views are null since
        // this listener is not expected to use them.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The search screen finishes after it resolves the chosen place.
        host.await(() -> searchScreen.isFinishing() ? true : null, 20000);
        // Hands the search screen's result code and intent back to the form, as the system would
        // on return.
        shadowOf(screen).receiveResult(search.intent, shadowOf(searchScreen).getResultCode(), shadowOf(searchScreen).getResultIntent());
        assertEquals("Avenida Washington Luís, s/n - Vila Congonhas, São Paulo - SP, 04626-911",
                ((EditText) screen.findViewById(R.id.addressEditText)).getText().toString());

        // Each prefix is the start of the file name that the form gives to that button's photo.
        takePhoto(screen, R.id.scanProofOfAddressButton, "comprovante_residencia");
        takePhoto(screen, R.id.scanDriverLicenseButton, "habilitacao");
        takePhoto(screen, R.id.scanvehicleLicenseButton, "documento_veiculo");
        takePhoto(screen, R.id.scanLicenseButton, "license");
        screen.findViewById(R.id.okButton).performClick();

        // The wait is longer here because the four photos are uploaded before the server replies.
        assertEquals("Cadastro de Ana Souza recebido. A central entrará em contato.", host.await(this::alertMessage, 60000));
        String[] uploaded = new File(host.server.ftpHome(), "driver/" + DeviceHost.COMPANY_ID).list();
        Arrays.sort(uploaded);
        // In sorted order, three photos are named after the CPF and the license photo after the
        // license number.
        assertArrayEquals(new String[]{"alvara-987654.jpg", "compr_res_111.444.777-35.jpg", "doc_veiculo_111.444.777-35.jpg", "habilitacao_111.444.777-35.jpg"}, uploaded);
    }

    @Test
    public void newDriverFormRecreatedWhileTheCameraIsOpenKeepsItsAddressAndPhoto() {
        // The controller is kept so the same form can be recreated later.
        ActivityController<NewDriverAccountActivity> controller = Robolectric.buildActivity(NewDriverAccountActivity.class,
                NewDriverAccountActivity.intent(DeviceHost.COMPANY_ID, COMPANY_NAME, app)).setup();
        NewDriverAccountActivity screen = controller.get();
        type(screen, R.id.nameEditText, "Ana Souza");
        type(screen, R.id.rgEditText, "12.345.678-9");
        type(screen, R.id.cpfEditText, "111.444.777-35");
        type(screen, R.id.mobileEditText, "11912345678");
        type(screen, R.id.emailEditText, "ana@example.com");
        screen.findViewById(R.id.addressEditText).performClick();
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare("Avenida Paulista");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, address));
        screen.findViewById(R.id.scanProofOfAddressButton).performClick();
        // Keeps the capture's request code so the result can be delivered to the new instance
        // after recreation.
        int capture = shadowOf(screen).getNextStartedActivityForResult().requestCode;

        // the system recreates the form while the camera app is open
        controller.recreate();
        screen = controller.get();
        // The result goes to the recreated instance with null data, as a camera writing to a
        // supplied file returns it.
        screen.onActivityResult(capture, android.app.Activity.RESULT_OK, null);
        screen.findViewById(R.id.okButton).performClick();

        // The alert names the driver license field, which was never filled, and not a field set
        // before the recreate.
        assertEquals("O campo Habilitação é obrigatório.", alertMessage());
    }

    /** The launcher's start of the app: the activity gets the window's focus after it is shown. */
    private SplashActivity launchSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get();
    }

    /** A company known by its ids only and the driver who logged in last, as a past run leaves them. */
    private void storeCompanyAndDriver(String remoteId) {
        // Only the two ids are set; name, URL and license key are left for the server to supply.
        Company company = new Company();
        company.setCompanyId(DeviceHost.COMPANY_ID);
        company.setRemoteId(remoteId);
        Preferences.getInstance(app).setCompany(company);
        User user = new User();
        user.setUserName("username");
        user.setPassword("password");
        Preferences.getInstance(app).setLastAuthenticatedUser(user);
    }

    private void storeCompanyWithProperties(String remoteId) {
        storeCompanyAndDriver(remoteId);
        // Fills the stored company from the server before the caller builds a screen.
        new AuthenticationService(app).fetchPropertiesAndUpdateCompany(20000, 20000);
    }

    /** The camera app's part: a photo in the file the form hands over, then the capture's result. */
    private static void takePhoto(NewDriverAccountActivity screen, int buttonId, String fileNamePrefix) throws Exception {
        // The click makes the form create the photo file in its files directory and start the
        // capture.
        screen.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        // Takes the first file with the prefix. If the form made none, indexing the empty array
        // throws.
        File photo = screen.getFilesDir().listFiles((dir, name) -> name.startsWith(fileNamePrefix))[0];
        // A blank 1200 by 1600 JPEG overwrites the file, so the form finds a real image when the
        // capture returns.
        ImageIO.write(new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(screen).receiveResult(capture.intent, android.app.Activity.RESULT_OK, null);
    }

    private static void type(android.app.Activity screen, int editTextId, String text) {
        ((EditText) screen.findViewById(editTextId)).setText(text);
    }

    /**
     * Matches by component class name. Implicit intents without a component never match.
     */
    private Intent nextStarted(Class<?> activityClass) {
        return nextStarted(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName()));
    }

    private Intent nextStarted(Predicate<Intent> wanted) {
        Intent intent;
        // Each call removes intents from the queue, so the ones that do not match are lost to
        // later calls.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (wanted.test(intent)) {
                return intent;
            }
        }
        return null;
    }

    /** The message of the latest alert on screen (progress dialogs aside), or null. */
    private String alertMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are kept in the order shown, so the scan goes from the newest back.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            // Dismissed dialogs and progress dialogs are skipped.
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                TextView message = dialog.findViewById(android.R.id.message);
                // The newest showing alert decides the result, even when it has no message view.
                // null lets callers inside await keep waiting.
                return message == null ? null : message.getText().toString();
            }
        }
        return null;
    }
}
