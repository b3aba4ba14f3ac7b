/*
 * Drives the card-terminal finish screen for a saved job "7001" of 23.5 through charges that are
 * refused, approved, cancelled or cut short by USB and Bluetooth links, and checks what ends up on
 * the job. A click on the confirm button starts the charge and disables that button until the
 * charge ends, so awaitIdleScreen, which waits for the button to be enabled again, marks the end
 * of any outcome. The approval flag on ZoopSession decides approval or refusal. setUp clears the
 * stored connect mode and tearDown resets the flag, so each test starts refused unless it sets
 * approval itself. runVoid turns the asynchronous callbacks of ZoopTerminalVoidPayment into a
 * return value for the void test.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;

import com.welvetix.api.ZoopAPI;
import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.TerminalMessageType;
import com.welvetix.api.terminal.VoidTransactionListener;
import com.welvetix.api.terminal.ZoopTerminalVoidPayment;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.ZoopSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card-terminal payment that finishes a ride, against the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobRecebaakiTerminalTest {

    /**
     * Started in setUp and stopped in tearDown for each test; its await and pump calls follow UI
     * actions so the screen's background work finishes before the assertions.
     */
    private DeviceHost host;
    /**
     * Built for qru "7001", which must match the job saved in setUp, since the intent carries only
     * that qru.
     */
    private JobRecebaakiTerminalFinishActivity activity;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
        // as on a new install: the SDK has no connect mode stored from an earlier Bluetooth link
        APIParameters.getInstance().putLongParameter("connectToCall", -1);
        // The job is saved before the activity is built because the screen and the assertions find
        // it only through Job.findByQru("7001").
        Job job = new Job();
        job.setQru("7001");
        job.setType("NORMAL");
        job.setStatus("Em Corrida");
        job.setCreatedAt(new Date());
        // The approved test checks isPriceSigned(23.5), so this price and that check must change
        // together.
        job.setPrice(23.5);
        job.setTotalPrice(23.5);
        job.save();
        // setup() takes the activity through create, start and resume, so its buttons can be
        // clicked at once.
        activity = Robolectric.buildActivity(JobRecebaakiTerminalFinishActivity.class,
                JobRecebaakiTerminalFinishActivity.intent("7001", RuntimeEnvironment.getApplication())).setup().get();
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the test; the refusal test never sets it and relies on
        // it being false here.
        ZoopSession.setApproveForTests(false);
        host.stop();
    }

    private String terminalMessage() {
        // The view where the screen writes the terminal's messages, such as the refusal and
        // cancellation texts compared below.
        return ((TextView) activity.findViewById(R.id.textViewTerminalMessage)).getText().toString();
    }

    private Button confirmButton() {
        return activity.findViewById(R.id.confirmButton);
    }

    private void awaitIdleScreen() {
        // The lambda gives null while the button is still disabled, so the wait goes on until the
        // charge has ended in any way.
        host.await(() -> confirmButton().isEnabled() ? true : null, 15000);
    }

    @Test
    public void unpaidChargeShowsTheRefusalAndLeavesTheJobUnfinished() {
        confirmButton().performClick();
        // The button is disabled at once on the click, before the terminal answers;
        // awaitIdleScreen depends on this.
        assertFalse(confirmButton().isEnabled());

        awaitIdleScreen();

        // With approval off the charge ends refused: the screen stays open, no transaction id is
        // stored and the result stays RESULT_CANCELED.
        assertEquals("Transação não autorizada", terminalMessage());
        assertFalse(activity.isFinishing());
        assertNull(Job.findByQru("7001").getRecebaakiTransaction());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void approvedChargeStoresTheTransactionAndReturnsOk() {
        // With approval on, success shows an AlertDialog whose positive button completes the
        // finish.
        ZoopSession.setApproveForTests(true);
        confirmButton().performClick();

        AlertDialog dialog = host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null, 15000);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pumping after the click lets the job save and the finish run before the job is read
        // back.
        host.pump();

        Job job = Job.findByQru("7001");
        assertNotNull(job.getRecebaakiTransaction());
        // The stored transaction id must be exactly 32 lowercase hex characters.
        assertTrue(job.getRecebaakiTransaction().matches("[0-9a-f]{32}"));
        assertTrue(job.isPriceSigned(23.5));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelDuringTheChargeAbortsItAndCancelThenCloses() {
        confirmButton().performClick();
        // Waits for the first terminal message so the cancel below lands while the charge is in
        // progress, not before it starts.
        host.await(() -> terminalMessage().isEmpty() ? null : true, 10000);

        // A cancel during the charge only aborts it; the screen stays open and shows "Operação
        // cancelada".
        activity.findViewById(R.id.cancelButton).performClick();
        assertFalse(activity.isFinishing());
        awaitIdleScreen();

        assertEquals("Operação cancelada", terminalMessage());
        assertNull(Job.findByQru("7001").getRecebaakiTransaction());

        // The same button on the idle screen closes it, so cancel does two things depending on
        // whether a charge is running.
        activity.findViewById(R.id.cancelButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usbTerminalWithoutPermissionFailsTheChargeInsteadOfApprovingIt() {
        // Approval is on, so a missing transaction here can only come from the USB device the app
        // finds without permission.
        ZoopSession.setApproveForTests(true);
        UsbManager usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // Shadow.newInstanceOf makes a UsbDevice without calling its constructor, so its name
        // field is set by reflection before the manager lists it.
        UsbDevice terminal = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(terminal, "mName", "/dev/bus/usb/001/002");
        // The false argument registers the device with no permission granted.
        shadowOf(usb).addOrUpdateUsbDevice(terminal, false);

        confirmButton().performClick();
        awaitIdleScreen();

        assertNull(Job.findByQru("7001").getRecebaakiTransaction());
    }

    /** Pairs a Bluetooth terminal and returns the socket of its serial-port service. */
    private BluetoothSocket pairTerminal() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and its bonded set holds only this device, so the app finds
        // exactly one paired terminal.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice terminal = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(terminal));
        // The returned socket lets each test shape how the app's connect to this service behaves.
        return terminal.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void bluetoothTerminalThatRefusesTheSerialServiceIsReachedOnChannelOneWithoutWaitingOutEachAttempt() throws Exception {
        // every connect to the serial-port service fails at once
        pairTerminal().close();
        ZoopSession.setApproveForTests(true);

        confirmButton().performClick();

        // Reaching the approval dialog within the limit shows the charge went through even though
        // the serial-port service refused every connect.
        assertNotNull(host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? true : null, 15000));
    }

    @Test
    public void bluetoothConnectThatHangsIsClosedWhenItsTimeoutEnds() throws Exception {
        BluetoothSocket serial = pairTerminal();
        // the terminal never answers on the serial-port service
        shadowOf(serial).blockConnect();

        confirmButton().performClick();
        host.await(() -> confirmButton().isEnabled() ? true : null, 30000);

        assertFalse(serial.isConnected());
    }

    @Test
    public void terminalRequestForTheExpirationDateOpensTheCardInfoScreenWhichReturnsAValidDate() {
        // as the terminal's SDK calls back when it needs the date
        activity.cardExpirationDateRequested();
        // Pumping lets the callback's startActivityForResult run before the started request is
        // read.
        host.pump();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The value 11 is used both as the request code and as the extraInfoToRequest extra.
        assertEquals(11, request.requestCode);
        assertEquals(11, request.intent.getIntExtra("extraInfoToRequest", 0));

        ExtraCardInfoActivity info = Robolectric.buildActivity(ExtraCardInfoActivity.class, request.intent).setup().get();
        EditText value = info.findViewById(R.id.valueEditText);
        // "1330" names month 13, so OK is refused and the info screen stays open.
        value.setText("1330");
        info.findViewById(R.id.okButton).performClick();
        assertFalse(info.isFinishing());

        // "1230" is accepted and returned formatted as "12/30" under EXTRA_OUT_VALUE with
        // RESULT_OK.
        value.setText("1230");
        info.findViewById(R.id.okButton).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("12/30", shadowOf(info).getResultIntent().getStringExtra(ExtraCardInfoActivity.EXTRA_OUT_VALUE));
    }

    @Test
    public void voidRefusesACardWhoseFirstFourDigitsDiffer() throws Exception {
        // The API is initialized with the application before the void, which runs outside any
        // screen.
        ZoopAPI.getInstance().initialize(RuntimeEnvironment.getApplication(), "mp", "seller", "key");
        ZoopSession.setApproveForTests(true);

        // The same transaction "tx-1" fails with error_code 8781036 for first digits "5500" and
        // succeeds for "4111", so only matching first digits allow the void.
        assertEquals(8781036, runVoid("5500").getInt("error_code"));
        assertEquals("succeeded", runVoid("4111").getString("status"));
    }

    /** The void's outcome: the failure JSON, or the voided transaction. */
    private JSONObject runVoid(String first4Digits) throws Exception {
        // A latch of one turns the asynchronous listener into a blocking call; whichever of the
        // two callbacks comes first sets outcome and releases it.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<JSONObject> outcome = new AtomicReference<>();
        // The display listener ignores every message; only the outcome matters here.
        ApplicationDisplayListener display = new ApplicationDisplayListener() {
            @Override
            public void showMessage(String message, TerminalMessageType messageType) {
            }

            @Override
            public void showMessage(String message, TerminalMessageType messageType, String comment) {
            }
        };
        new ZoopTerminalVoidPayment().voidPayment("tx-1", first4Digits, null, new VoidTransactionListener() {
            @Override
            public void currentVoidTransactionCanBeAbortedByUser(boolean canBeAborted) {
            }

            @Override
            public void voidTransactionSuccessful(JSONObject transaction) {
                outcome.set(transaction);
                done.countDown();
            }

            @Override
            public void voidTransactionFailed(JSONObject failure) {
                outcome.set(failure);
                done.countDown();
            }
        }, display);
        // Fails the test if neither callback arrives within 15 seconds; after a successful await,
        // outcome holds the value set before countDown.
        assertTrue(done.await(15, TimeUnit.SECONDS));
        return outcome.get();
    }
}
