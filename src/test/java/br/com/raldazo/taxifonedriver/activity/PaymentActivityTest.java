/*
 * Tests PaymentActivity for a driver logged in through DeviceHost. The my-account test follows one
 * path: the screen sends a PaymentOptionsMessage, lists the returned options and details, and adds
 * a card through CreditCardAddScanActivity, whose result the test passes back by hand. It then
 * sends a PaymentMessage after a confirm dialog and shows the refusal the server returns. The
 * checkout test shows that cancelling the km dialog stops the pay button from sending anything.
 * setUp logs in before each test and tearDown stops the host.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.repository.CreditCardRepository;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Minha Conta": the options from the server, a card added through the add-card screen, the payment and its pushed reply. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
        // Both screens talk to the server, so the login comes before any activity is built.
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void myAccountShowsTheOptionsAndPaysWithANewCard() {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                PaymentActivity.myAccountIntent(RuntimeEnvironment.getApplication())).setup().get();
        Spinner options = activity.findViewById(R.id.optionsSpinner);
        // The options spinner gets its adapter only when the options arrive, so its null adapter
        // means the reply is still pending.
        host.await(() -> options.getAdapter() != null ? true : null, 20000);

        // The options request carries type "minha conta" in its body.
        assertEquals("minha conta", host.awaitReceived("PaymentOptionsMessage").getAsJsonObject("body").get("type").getAsString());
        // The server returns two options with "Boleto" first, and the details WebView receives
        // HTML that includes the account balance text.
        assertEquals(2, options.getCount());
        assertEquals("Boleto", options.getItemAtPosition(0));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.detailsWebView)).getLastLoadDataWithBaseURL().data.contains("Saldo devedor da conta"));

        // the last card entry opens the add-card screen
        Spinner cards = activity.findViewById(R.id.creditCardSpinner);
        cards.setSelection(cards.getCount() - 1);
        // Pumping lets the selection listener run and start the add-card screen for a result.
        host.pump();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CreditCardAddScanActivity.class.getName(), add.intent.getComponent().getClassName());

        // The add-card screen is built from the same intent PaymentActivity started, then filled
        // as a user would.
        CreditCardAddScanActivity addActivity = Robolectric.buildActivity(CreditCardAddScanActivity.class, add.intent).setup().get();
        ((EditText) addActivity.findViewById(R.id.aliasEditText)).setText("Meu Visa");
        ((EditText) addActivity.findViewById(R.id.numberEditText)).setText("4111111111111111");
        ((EditText) addActivity.findViewById(R.id.holderNameEditText)).setText("JOAO DA SILVA");
        ((EditText) addActivity.findViewById(R.id.holderCpfEditText)).setText("52998224725");
        ((EditText) addActivity.findViewById(R.id.expirationDateEditText)).setText("1230");
        ((EditText) addActivity.findViewById(R.id.securityCodeEditText)).setText("123");
        // Save stores the card in CreditCardRepository and finishes the screen with a result.
        addActivity.findViewById(R.id.saveButton).performClick();

        // The stored card has brand "Visa", which was never typed, and the typed "1230" stored as
        // "12/30".
        CreditCardValues card = new CreditCardValues("Meu Visa", "4111111111111111", "Visa", "JOAO DA SILVA", "52998224725", "12/30", "123");
        assertEquals(card, new CreditCardRepository().list().get(0));
        // The add screen's result code and intent are handed to PaymentActivity as if it had
        // returned, after which the card spinner selects the new alias.
        shadowOf(activity).receiveResult(add.intent, shadowOf(addActivity).getResultCode(), shadowOf(addActivity).getResultIntent());
        assertEquals("Meu Visa", cards.getSelectedItem());

        activity.findViewById(R.id.payButton).performClick();
        // The confirm dialog names both the chosen option and the card alias; only its positive
        // button sends the payment.
        ScreenTestSupport.dialogWith(host, "Confirma \"Boleto\" com o cartão Meu Visa?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The PaymentMessage body carries the option and the full card number, brand and formatted
        // expiration.
        JsonObject body = host.awaitReceived("PaymentMessage").getAsJsonObject("body");
        assertEquals("Boleto", body.get("option").getAsString());
        assertEquals("4111111111111111", body.get("ccNumber").getAsString());
        assertEquals("Visa", body.get("ccBrand").getAsString());
        assertEquals("12/30", body.get("ccExpiration").getAsString());
        // The server's reply is a refusal, shown in a dialog that names the option.
        ScreenTestSupport.dialogWith(host, "Pagamento recusado (Boleto).");
    }

    @Test
    public void checkoutWhoseKmWasCancelledPaysNothing() {
        CreditCardValues card = new CreditCardValues("Meu Visa", "4111111111111111", "Visa", "JOAO DA SILVA", "52998224725", "12/30", "123");
        // The card is stored before the screen is built so the card spinner lists it;
        // setSelection(1) below picks it.
        new CreditCardRepository().add(card);
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                PaymentActivity.checkoutIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The checkout screen first asks for the km in a dialog with kmEditText; the wait ends
        // only on that dialog.
        AlertDialog km = host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.kmEditText) != null ? (AlertDialog) ShadowDialog.getLatestDialog() : null, 20000);
        // The negative button cancels the km entry.
        km.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        ((Spinner) activity.findViewById(R.id.creditCardSpinner)).setSelection(1);
        activity.findViewById(R.id.payButton).performClick();
        host.pump();
        // After the pay click the km dialog is still the latest, so no confirm dialog opened, and
        // no PaymentMessage reached the server.
        assertTrue(ShadowDialog.getLatestDialog() == km);
        assertTrue(host.server.received("PaymentMessage").isEmpty());
    }
}
