/*
 * Runs rides end to end through the new-job alert, the job screen and the screens it starts for
 * results, with jobs that host.server pushes to the logged-in device. Each test logs in, pushes a
 * job built by job() and tweaked per case, takes the started activity's intent from the
 * application's started-activity queue with nextStarted, and builds it with open. Buttons and
 * dialogs are clicked as a driver would; the results are checked against the JobUpdateMessage
 * bodies the server received, found by status through jobUpdate, and against the job's stored
 * status. acceptJob and startedJob chain the accept and start-trip steps, and returnResult passes
 * a finished screen's result back to the screen that started it. tearDown takes down every screen
 * that open built.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationUpdateEvent;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.feature.taximeterdetails.TaximeterDetailsActivity;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.MathUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ride through the app's own screens, the job pushed by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest {

    /**
     * The qru of the job host.server.job returns for the company, which also names the job screen
     * "Corrida 5001".
     */
    private static final String QRU = "5001";

    private DeviceHost host;
    /**
     * Filled only by open, so screens built with Robolectric directly are not torn down here.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        // Paused screens leave the event bus, which outlives the test.
        for (ActivityController<?> screen : screens) {
            // The calls follow the activity lifecycle order; destroy on a running screen without
            // pause and stop would skip those steps.
            screen.pause().stop().destroy();
        }
        host.stop();
    }

    @Test
    public void alertShowsTheJobAndAcceptSendsAceitaAndOpensTheJobScreen() {
        login();
        List<MediaPlayer> players = new ArrayList<>();
        // The listener collects every MediaPlayer the app creates from now on, so the alert's ring
        // is players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        JsonObject job = job();
        // The title is replaced to check that the alert shows the job's own title.
        job.addProperty("title", "Corrida Executiva");
        host.server.dispatchJob(DeviceHost.MOBILE_ID, job);

        // nextStarted gives null until the alert has been started, so await keeps polling; other
        // activities started meanwhile are dropped.
        Intent alertIntent = host.await(() -> nextStarted(NewJobGoogleMapActivity.class), 20000);
        NewJobGoogleMapActivity alert = open(NewJobGoogleMapActivity.class, alertIntent);
        assertEquals("Corrida Executiva", text(alert.findViewById(R.id.titleTextView)));
        assertEquals(View.VISIBLE, alert.findViewById(R.id.acceptRejectLayout).getVisibility());
        // Pumping lets the alert start its ring and vibration before they are checked.
        host.pump();
        assertTrue(players.get(0).isPlaying());
        assertTrue(shadowOf((Vibrator) alert.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        alert.findViewById(R.id.acceptButton).performClick();

        // Accepting sends an "Aceita" update for qru 5001, stores that status, starts JobActivity
        // and finishes the alert.
        assertEquals(QRU, awaitJobUpdate("Aceita").get("qru").getAsString());
        Intent jobIntent = host.await(() -> nextStarted(JobActivity.class), 20000);
        JobActivity screen = open(JobActivity.class, jobIntent);
        assertEquals("Corrida 5001", screen.getTitle().toString());
        assertEquals("Aceita", Job.findByQru(QRU).getStatus());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void unansweredJobIsReportedSemRespostaAndAnAcceptedOfferComesBackAsAJob() {
        login();
        host.server.dispatchJob(DeviceHost.MOBILE_ID, job());
        List<MediaPlayer> players = new ArrayList<>();
        // The listener is set after the push but before the alert opens, and players.get(0) below
        // must still be the ring.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        NewJobGoogleMapActivity alert = open(NewJobGoogleMapActivity.class, host.await(() -> nextStarted(NewJobGoogleMapActivity.class), 20000));
        host.pump();
        // The stand-in configures a 30 s answer time; the ring loops and vibrates all along.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(players.get(0).isPlaying());
        assertTrue(shadowOf((Vibrator) alert.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The 30th second ends the answer time: a "Sem Resposta" update carrying audioVolume is
        // sent, the status is stored, the alert closes and the ring stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(awaitJobUpdate("Sem Resposta").has("audioVolume"));
        awaitStatus("Sem Resposta");
        assertTrue(alert.isFinishing());
        assertFalse(players.get(0).isPlaying());

        // A job pushed after that comes as an offer with the yes/no buttons instead of
        // accept/reject.
        host.server.dispatchJob(DeviceHost.MOBILE_ID, host.server.job(DeviceHost.COMPANY_ID, "5002"));
        NewJobGoogleMapActivity offer = open(NewJobGoogleMapActivity.class, host.await(() -> nextStarted(NewJobGoogleMapActivity.class), 20000));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.yesNoLayout).getVisibility());
        offer.findViewById(R.id.yesButton).performClick();
        // Yes sends a SelectPendencyMessage for qru 5002; the job then comes back as a new alert
        // and is stored with type "DIRETO".
        assertEquals("5002", host.awaitReceived("SelectPendencyMessage").getAsJsonObject("body").get("qru").getAsString());
        host.await(() -> nextStarted(NewJobGoogleMapActivity.class), 20000);
        assertEquals("DIRETO", Job.findByQru("5002").getType());
    }

    @Test
    public void webViewAlertLoadsTheJobMapPageAndReportsAMapKeyError() {
        login();
        // The map key is set before the alert is built because the page URL carries it as the
        // mapKey query.
        Preferences.getInstance().setMapKey("chave-1");
        host.server.dispatchJob(DeviceHost.MOBILE_ID, job());
        // Waiting for the Google-map alert means the pushed job has been handled before the
        // WebView alert is built for the same qru.
        host.await(() -> nextStarted(NewJobGoogleMapActivity.class), 20000);

        NewJobMapActivity alert = open(NewJobMapActivity.class, NewJobMapActivity.intent(QRU, true, RuntimeEnvironment.getApplication()));
        ShadowWebView webView = shadowOf((WebView) alert.findViewById(R.id.mapWebView));
        assertEquals("file:///android_asset/job_map.html?mapKey=chave-1", webView.getLastLoadedUrl());
        ((NewJobMapActivity.JsInterface) webView.getJavascriptInterface("jsInterface")).keyError();
        JsonObject body = host.awaitReceived("ApiErrorMessage").getAsJsonObject("body");
        assertEquals("google_maps", body.get("api").getAsString());
        assertEquals("chave-1", body.get("key").getAsString());
    }

    @Test
    public void webViewAlertOfAJobWithoutPassengersOpensWithoutAnOrigin() {
        login();
        JsonObject job = job();
        // An empty passengers array leaves no origin, so the origin view is GONE.
        job.add("passengers", new JsonArray());
        host.server.dispatchJob(DeviceHost.MOBILE_ID, job);
        host.await(() -> nextStarted(NewJobGoogleMapActivity.class), 20000);

        NewJobMapActivity alert = open(NewJobMapActivity.class, NewJobMapActivity.intent(QRU, true, RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, alert.findViewById(R.id.originTextView).getVisibility());
    }

    @Test
    public void forecastAndArrivalAreReportedAndProgressTheJob() {
        login();
        JsonObject job = job();
        // askForecast overrides the false from job(), which hides start trip until a forecast is
        // given.
        job.addProperty("askForecast", true);
        JobActivity screen = acceptJob(job);
        assertEquals(View.GONE, screen.findViewById(R.id.startTripButton).getVisibility());

        screen.findViewById(R.id.forecastButton).performClick();
        // The list item at position 1 is sent as a forecast of 5.
        latestDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(5, awaitJobUpdate("Previsao").get("forecast").getAsInt());
        awaitStatus("Previsao");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.startTripButton).getVisibility());

        screen.findViewById(R.id.atOriginButton).performClick();
        // At-origin sends "No Local" with passengerId "1", the first passenger of the job.
        assertEquals("1", awaitJobUpdate("No Local").get("passengerId").getAsString());
        awaitStatus("No Local");
    }

    @Test
    public void navigationToThePickupOpensTheChosenAppAndRemembersIt() {
        login();
        // Both navigation apps are installed so the chooser dialog offers them.
        for (String app : new String[]{"com.google.android.apps.maps", "com.waze"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        JobActivity screen = acceptJob(job());

        screen.findViewById(R.id.navigateToOriginButton).performClick();
        AlertDialog chooser = latestDialog();
        ((RadioButton) chooser.findViewById(R.id.wazeRadioButton)).setChecked(true);
        ((CheckBox) chooser.findViewById(R.id.saveCheckBox)).setChecked(true);
        // With Waze checked and the save box ticked, confirming starts a Waze URL with the pickup
        // coordinates to eight decimals.
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        String waze = "https://waze.com/ul?ll=-23.55052000,-46.63331000&navigate=yes";
        assertEquals(waze, nextStarted(null).getDataString());

        // The second click reuses the saved choice: the same URL is started and no new dialog
        // opens.
        screen.findViewById(R.id.navigateToOriginButton).performClick();
        assertEquals(waze, nextStarted(null).getDataString());
        assertSame(chooser, latestDialog());
    }

    @Test
    public void startTripWithAWrongPassengerPasswordIsRefused() {
        login();
        JsonObject job = job();
        // askPwdStart makes start trip ask for the first passenger's password, set here to "4321".
        job.addProperty("askPwdStart", true);
        passenger(job).addProperty("password", "4321");
        JobActivity screen = acceptJob(job);

        screen.findViewById(R.id.startTripButton).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText("1111");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals("Autenticação inválida.", ShadowToast.getTextOfLatestToast());
        assertNull(jobUpdate("Iniciada"));
        assertEquals("Aceita", Job.findByQru(QRU).getStatus());

        // The right password is taken as typed.
        screen.findViewById(R.id.startTripButton).performClick();
        ((EditText) latestDialog().findViewById(R.id.passwordEditText)).setText("4321");
        // No button is clicked after the right password, yet the "Iniciada" update follows.
        awaitJobUpdate("Iniciada");
        awaitStatus("Iniciada");
    }

    @Test
    public void finishRefusesAFinalKmBelowTheStartAndTheServersFinalizadaClosesTheJob() {
        login();
        JsonObject job = job();
        job.addProperty("askKmStart", true);
        job.addProperty("askKmFinish", true);
        JobActivity screen = acceptJob(job);
        screen.findViewById(R.id.startTripButton).performClick();
        // The start km of 1000 is sent as kmStart 1000.0 with the "Iniciada" update.
        typeAndConfirm(R.id.kmEditText, "1000");
        assertEquals(1000.0, awaitJobUpdate("Iniciada").get("kmStart").getAsDouble(), 0.0);
        awaitStatus("Iniciada");

        screen.findViewById(R.id.finishButton).performClick();
        // 990 is below the start km of 1000, so a toast refuses it and the same dialog stays the
        // latest; no price dialog opens.
        AlertDialog kmDialog = typeAndConfirm(R.id.kmEditText, "990");
        assertEquals("KM Final precisa ser maior que KM Inicial.", ShadowToast.getTextOfLatestToast());
        assertSame(kmDialog, latestDialog());

        screen.findViewById(R.id.finishButton).performClick();
        // 1015 passes the check and opens the price dialog.
        typeAndConfirm(R.id.kmEditText, "1015");
        // A cleared price and one typed digit read as cents.
        EditText priceField = latestDialog().findViewById(R.id.priceEditText);
        priceField.setText("");
        priceField.setText("5");
        // The formatter gives 0.05 with the default locale's separator, the same one the field
        // uses.
        assertEquals(new DecimalFormat("0.00").format(0.05), priceField.getText().toString());
        // "3500" read as cents is 35.00, so the confirm dialog reads R$35,00.
        typeAndConfirm(R.id.priceEditText, "3500");
        AlertDialog confirm = latestDialog();
        assertEquals("Confirma finalização da corrida no valor de R$35,00?", message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The finish carries price 35.0 and kmFinish 1015.0.
        JsonObject finish = awaitJobUpdate("Finalizada");
        assertEquals(35.0, finish.get("price").getAsDouble(), 0.0);
        assertEquals(1015.0, finish.get("kmFinish").getAsDouble(), 0.0);
        // The wait skips the confirm dialog and ends on the next AlertDialog that is showing, the
        // one announcing the finished ride.
        AlertDialog finished = host.await(() -> {
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            return latest != confirm && latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
        }, 20000);
        assertEquals("Corrida 5001 finalizada: R$ 35,00.", message(finished));
        // OK on that dialog closes the job screen, and the job is stored as "Finalizada".
        finished.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(screen.isFinishing());
        assertEquals("Finalizada", Job.findByQru(QRU).getStatus());
    }

    @Test
    public void taximeterPricesTheRideOnTheJobScreenAndGoesWithTheFinish() {
        login();
        JsonObject job = job();
        job.addProperty("flagTaximeterActive", true);
        job.addProperty("showJobTaximeter", true);
        // With minPrice removed the shown price comes only from the taximeter, which starts at R$
        // 4,50 before any fix.
        job.remove("minPrice");
        JobActivity screen = startedJob(job);
        assertEquals("R$ 4,50", text(screen.findViewById(R.id.taximeterPriceTextView)));
        long time = System.currentTimeMillis();
        // Two fixes one minute apart in server time, moving 0.009 degrees of latitude (about 1 km)
        // at 15 m/s, raise the cost above 4.50.
        fix(time, -23.55052, 0f);
        fix(time + 60000, -23.54152, 15f);
        double cost = Preferences.getInstance().getTaximeterJobData().getTotalCost();
        assertTrue(cost > 4.50);
        // The expected text is the exact cost formatted with pt-BR to two decimals, as both the
        // job screen and the details screen must show it.
        String price = String.format(new Locale("pt", "BR"), "R$ %.2f", cost);
        assertEquals(price, text(screen.findViewById(R.id.taximeterPriceTextView)));
        screen.findViewById(R.id.taximeterPriceLayout).performClick();
        TaximeterDetailsActivity details = open(TaximeterDetailsActivity.class, nextStarted(TaximeterDetailsActivity.class));
        assertEquals(price, text(details.findViewById(R.id.totalCostTextView)));

        screen.findViewById(R.id.finishButton).performClick();
        // Two positive clicks, with a pump between them, take the finish through its dialogs with
        // the taximeter price.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject finish = awaitJobUpdate("Finalizada");
        // Both price and taximeterPrice are the cost rounded to two places by MathUtil.round.
        assertEquals(MathUtil.round(cost, 2), finish.get("price").getAsDouble(), 1e-9);
        assertEquals(MathUtil.round(cost, 2), finish.get("taximeterPrice").getAsDouble(), 1e-9);
        // The taximeter data is cleared once the finish is done.
        host.await(() -> Preferences.getInstance().getTaximeterJobData() == null ? true : null, 20000);
    }

    @Test
    public void taximeterDetailsWithoutACurrentJobShowTheMeteredTotal() {
        login();
        TaximeterDetailsActivity details = open(TaximeterDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaximeterDetailsActivity.class));
        // With no job running the details screen shows the metered total, R$ 0,00.
        assertEquals("R$ 0,00", text(details.findViewById(R.id.totalCostTextView)));
    }

    @Test
    public void voucherPhotoIsUploadedToTheFtpServerUnderTheVoucherDirectory() throws Exception {
        login();
        JsonObject job = job();
        job.addProperty("paymentType", Job.PAYMENT_TYPE_VOUCHER);
        // A voucher payment with scanVoucher puts a scan button in the finish dialog, which starts
        // a camera capture for a result.
        job.addProperty("scanVoucher", true);
        JobActivity screen = acceptJob(job);
        screen.findViewById(R.id.startTripButton).performClick();
        awaitStatus("Iniciada");
        screen.findViewById(R.id.finishButton).performClick();
        latestDialog().findViewById(R.id.scanVoucherButton).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app has already created a file whose name starts with "voucher.jpg" in its files
        // dir; the test writes a real 1600 by 1200 JPEG there, as the camera would.
        File photo = screen.getFilesDir().listFiles((dir, name) -> name.startsWith("voucher.jpg"))[0];
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries no data, so the app must read the photo from the file it named.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);

        host.await(() -> "Imagem enviada.".equals(ShadowToast.getTextOfLatestToast()) ? true : null, 20000);
        // The upload path is voucher, the current month as lowercase pt-BR "yy_MMM", the company
        // id, then qru_5001.jpg.
        String month = new SimpleDateFormat("yy_MMM", new Locale("pt", "BR")).format(new Date()).toLowerCase();
        File uploaded = new File(host.server.ftpHome(), "voucher/" + month + "/" + DeviceHost.COMPANY_ID + "/qru_" + QRU + ".jpg");
        assertTrue(uploaded.length() > 0);
        // The local photo is deleted after a successful upload.
        assertFalse(photo.exists());
    }

    @Test
    public void passengerConfirmsTheFinishWithItsPassword() {
        login();
        JsonObject job = job();
        job.addProperty("askPwdFinish", true);
        passenger(job).addProperty("password", "4321");
        JobActivity screen = startedJob(job);
        screen.findViewById(R.id.finishButton).performClick();
        // "1000" is 10.00; with askPwdFinish the finish then starts JobBeFinishActivity for a
        // result.
        typeAndConfirm(R.id.priceEditText, "1000");

        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        JobBeFinishActivity confirmation = open(JobBeFinishActivity.class, request.intent);
        ((EditText) confirmation.findViewById(R.id.passwordEditText)).setText("1111");
        confirmation.findViewById(R.id.confirmButton).performClick();
        assertEquals("Autenticação inválida.", ShadowToast.getTextOfLatestToast());
        // A wrong password shows a toast and keeps the confirmation screen open.
        assertFalse(confirmation.isFinishing());
        ((EditText) confirmation.findViewById(R.id.passwordEditText)).setText("4321");
        confirmation.findViewById(R.id.confirmButton).performClick();

        returnResult(screen, request, confirmation);
        // Below the job's minimum of 15.00 the total is the minimum.
        JsonObject finish = awaitJobUpdate("Finalizada");
        assertEquals(10.0, finish.get("price").getAsDouble(), 0.0);
        assertEquals(15.0, finish.get("totalPrice").getAsDouble(), 0.0);
    }

    @Test
    public void storedCardNeedsTheJobsSecurityCode() {
        login();
        JsonObject job = job();
        job.addProperty("paymentType", Job.PAYMENT_TYPE_CARD_PRE);
        job.addProperty("ccNumber", "XXXX XXXX XXXX 1111");
        // The security code the job carries is "123"; the code screen refuses "999" and accepts
        // that one.
        job.addProperty("ccCode", "123");
        JobActivity screen = startedJob(job);
        screen.findViewById(R.id.finishButton).performClick();
        typeAndConfirm(R.id.priceEditText, "2000");

        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        JobSecCodeFinishActivity secCode = open(JobSecCodeFinishActivity.class, request.intent);
        // The code screen shows the masked number exactly as the job sent it.
        assertEquals("Cartão: XXXX XXXX XXXX 1111", text(secCode.findViewById(R.id.cardTextView)));
        ((EditText) secCode.findViewById(R.id.secCodeEditText)).setText("999");
        secCode.findViewById(R.id.confirmButton).performClick();
        assertEquals("Código de Segurança inválido.", ShadowToast.getTextOfLatestToast());
        ((EditText) secCode.findViewById(R.id.secCodeEditText)).setText("123");
        secCode.findViewById(R.id.confirmButton).performClick();

        returnResult(screen, request, secCode);
        JsonObject finish = awaitJobUpdate("Finalizada");
        assertEquals(Job.PAYMENT_TYPE_CARD_PRE, finish.get("paymentType").getAsString());
        // The job asks for no driver rating, so none goes with the finish.
        assertTrue(!finish.has("rating") || finish.get("rating").isJsonNull());
    }

    @Test
    public void theVoucherTheJobAlreadyHasGoesWithTheFinish() {
        login();
        JsonObject job = job();
        job.addProperty("paymentType", Job.PAYMENT_TYPE_VOUCHER);
        // The voucher the job already has goes with the finish without any scan.
        job.addProperty("voucher", "V-2024");
        JobActivity screen = startedJob(job);
        screen.findViewById(R.id.finishButton).performClick();
        typeAndConfirm(R.id.priceEditText, "2000");
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("V-2024", awaitJobUpdate("Finalizada").get("voucher").getAsString());
    }

    @Test
    public void typedCardFromTheCardScreenGoesWithTheFinish() {
        login();
        JsonObject job = job();
        // ccAtive enables the pay-with-card box; discountPercent 10 takes 10% off the typed 20.00,
        // so totalPrice is 18.0.
        job.addProperty("ccAtive", "true");
        job.addProperty("discountPercent", "10");
        JobActivity screen = startedJob(job);
        screen.findViewById(R.id.finishButton).performClick();
        ((CheckBox) latestDialog().findViewById(R.id.payWithCreditCardCheckBox)).setChecked(true);
        typeAndConfirm(R.id.priceEditText, "2000");

        ShadowActivity.IntentForResult secCodeRequest = shadowOf(screen).getNextStartedActivityForResult();
        JobSecCodeFinishActivity secCode = open(JobSecCodeFinishActivity.class, secCodeRequest.intent);
        // The security-code screen itself starts the card-data screen for a result, so two results
        // must be returned in order: card to code screen, then code screen to job screen.
        ShadowActivity.IntentForResult cardRequest = shadowOf(secCode).getNextStartedActivityForResult();
        CreditCardDataActivity card = open(CreditCardDataActivity.class, cardRequest.intent);
        // An empty card number is refused with a toast.
        card.findViewById(R.id.confirmButton).performClick();
        assertEquals("Número do cartão inválido.", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.cardNumberEditText)).setText("4111111111111111");
        ((EditText) card.findViewById(R.id.cardExpirationEditText)).setText("12/30");
        ((EditText) card.findViewById(R.id.cardHolderEditText)).setText("MARIA SOUZA");
        card.findViewById(R.id.confirmButton).performClick();

        returnResult(secCode, cardRequest, card);
        // After the card comes back, the code screen shows twelve X characters and the last four
        // digits.
        assertEquals("Cartão: XXXXXXXXXXXX1111", text(secCode.findViewById(R.id.cardTextView)));
        ((EditText) secCode.findViewById(R.id.secCodeEditText)).setText("321");
        secCode.findViewById(R.id.confirmButton).performClick();
        returnResult(screen, secCodeRequest, secCode);

        JsonObject finish = awaitJobUpdate("Finalizada");
        assertEquals(Job.PAYMENT_TYPE_CARD_TYPED, finish.get("paymentType").getAsString());
        assertEquals(18.0, finish.get("totalPrice").getAsDouble(), 1e-9);
        assertEquals("4111111111111111", finish.get("ccNumber").getAsString());
        // The brand "Visa" is derived from the number; it was never typed.
        assertEquals("Visa", finish.get("ccBrand").getAsString());
        assertEquals("12/30", finish.get("ccExpiration").getAsString());
        assertEquals("321", finish.get("ccCode").getAsString());
        assertEquals("MARIA SOUZA", finish.get("ccHolder").getAsString());
    }

    @Test
    public void eachPassengerHasAPageThatShowsItsEmbark() {
        login();
        JsonObject job = job();
        // deepCopy makes the second passenger a separate object so its id and name don't change
        // the first.
        JsonObject second = passenger(job).deepCopy();
        second.addProperty("passengerId", "2");
        second.addProperty("name", "Paulo Nunes");
        job.getAsJsonArray("passengers").add(second);
        JobActivity screen = acceptJob(job);
        // More than one passenger shows the multi-passenger layout with one page per passenger.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.multiplePassengerLayout).getVisibility());
        // Pumping lets the pager create its fragments before page() looks them up.
        host.pump();
        assertEquals("Maria Souza", text(page(screen, 0).findViewById(R.id.passengerNameTextView)));
        assertEquals(View.GONE, page(screen, 0).findViewById(R.id.passengerEmbarkedAtTextView).getVisibility());

        // The driver is 2 km north of the pickup.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.53252);
        fix.setLongitude(-46.63331);
        fix.setTime(System.currentTimeMillis());
        // The fix is 0.018 degrees of latitude from the pickup, which makes start trip ask for
        // confirmation.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.pump();
        screen.findViewById(R.id.startTripButton).performClick();
        AlertDialog far = latestDialog();
        assertEquals("Você não está no local do passageiro 1, tem certeza que deseja iniciar a cobrança da corrida?", message(far));
        far.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitStatus("Iniciada");
        // Starting the trip embarks the first passenger, stamps its page with "Embarque: " and
        // shows the disembark button.
        assertTrue(text(page(screen, 0).findViewById(R.id.passengerEmbarkedAtTextView)).startsWith("Embarque: "));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.disembarkButton).getVisibility());

        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.passengersTabLayout)).getTabAt(1).select();
        host.pump();
        assertEquals("Paulo Nunes", text(page(screen, 1).findViewById(R.id.passengerNameTextView)));
        screen.findViewById(R.id.embarkButton).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(text(page(screen, 1).findViewById(R.id.passengerEmbarkedAtTextView)).startsWith("Embarque: "));
    }

    @Test
    public void pushedDestinationChangeUpdatesThePassengerAndBringsTheJobUp() {
        login();
        acceptJob(job());
        JsonObject update = new JsonObject();
        update.addProperty("qru", QRU);
        update.addProperty("addressDestination", "Aeroporto de Congonhas");
        // The update carries only the qru and the new destination, which the app writes to
        // passenger 1.
        host.server.dispatchJobUpdate(DeviceHost.MOBILE_ID, update);

        Intent home = host.await(() -> nextStarted(HomeActivity.class), 20000);
        assertEquals("Aeroporto de Congonhas", JobPassenger.findByQruAndPassengerId(QRU, "1").getAddressDestination());
        // The notice text is looked for among all the HomeActivity intent's extras, whatever key
        // holds it.
        assertTrue(home.getExtras().keySet().stream().anyMatch(key -> "Destino da corrida 5001 alterado!".equals(home.getExtras().get(key))));
    }

    /** Logs in and asks for the configuration, as the login screen does. */
    private void login() {
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
    }

    /** The data file's job 5001 without the map, its forecast skipped, so start trip is offered on accept. */
    private JsonObject job() {
        JsonObject job = host.server.job(DeviceHost.COMPANY_ID, QRU);
        job.addProperty("showMap", false);
        job.addProperty("askForecast", false);
        return job;
    }

    private static JsonObject passenger(JsonObject job) {
        // Gson hands back the array's own element, so properties added to it change the job that
        // is pushed.
        return job.getAsJsonArray("passengers").get(0).getAsJsonObject();
    }

    /** Pushes the job, accepts it on the alert and opens the job screen the alert starts. */
    private JobActivity acceptJob(JsonObject job) {
        host.server.dispatchJob(DeviceHost.MOBILE_ID, job);
        Intent alertIntent = host.await(() -> nextStarted(NewJobGoogleMapActivity.class), 20000);
        // The accept is clicked without waiting for the "Aceita" update; the wait is on the job
        // screen starting.
        open(NewJobGoogleMapActivity.class, alertIntent).findViewById(R.id.acceptButton).performClick();
        Intent jobIntent = host.await(() -> nextStarted(JobActivity.class), 20000);
        return open(JobActivity.class, jobIntent);
    }

    /** acceptJob, then start trip as the screen offers it. */
    private JobActivity startedJob(JsonObject job) {
        JobActivity screen = acceptJob(job);
        screen.findViewById(R.id.startTripButton).performClick();
        // The wait can only end if the start needs no further dialog for this job.
        awaitStatus("Iniciada");
        return screen;
    }

    /** Hands the result the callee finished with to the caller that started it for a result. */
    private void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
        // The callee must have finished, which sets its result, before that result is handed to
        // the caller; the pump then lets the caller act on it.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        host.pump();
    }

    private View page(JobActivity screen, int index) {
        // The tag has the form FragmentPagerAdapter gives its pages: "android:switcher:", the
        // pager id, then the page index.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index).getView();
    }

    private <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        // Each controller is recorded so tearDown can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The next activity the app started of that class (any, for null), skipping others. */
    private Intent nextStarted(Class<? extends Activity> activityClass) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so skipped intents are lost; an
        // empty queue gives null, which makes await poll again.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Implicit intents such as the Waze URL have no component and match only a null class.
            if (activityClass == null || intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Acts on the latest dialog and returns it, so callers can check whether it stayed the latest
     * after the click.
     */
    private AlertDialog typeAndConfirm(int editTextId, String text) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(editTextId)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        return dialog;
    }

    private void awaitStatus(String status) {
        host.await(() -> status.equals(Job.findByQru(QRU).getStatus()) ? true : null, 20000);
    }

    private JsonObject awaitJobUpdate(String status) {
        return host.await(() -> jobUpdate(status), 20000);
    }

    /** The body of the last JobUpdateMessage with that status the server received, or null. */
    private JsonObject jobUpdate(String status) {
        JsonObject found = null;
        // Every match overwrites found, so the last received update with that status wins; null
        // until one arrives keeps await waiting.
        for (JsonObject message : host.server.received("JobUpdateMessage")) {
            JsonObject body = message.getAsJsonObject("body");
            if (body.has("status") && status.equals(body.get("status").getAsString())) {
                found = body;
            }
        }
        return found;
    }

    /** A fused fix as the global location pipeline posts it, at that server time. */
    private static void fix(long serverTime, double latitude, float speedMetresPerSecond) {
        // The server time is set before the fix is posted, so the fix is taken at that time; the
        // longitude is the pickup's, so only latitude changes the distance.
        Preferences.getInstance().setServerTime(serverTime);
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(-46.63331);
        location.setSpeed(speedMetresPerSecond);
        EventBus.getDefault().post(new GlobalLocationUpdateEvent(location, location, "fused"));
    }

    private static AlertDialog latestDialog() {
        // The cast fails if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the view that holds an AlertDialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
