/*
 * Drives the downstream-message test screen against a DeviceHost. The start button begins the
 * test, and the main looper is advanced five seconds so that a test message goes out. The test
 * then waits until the server has received a DownstreamTestMessage and the local
 * DownstreamMessageTestData table records a reply, and stops the test. Finally it asks for a
 * report over a window around the run, whose dialog must count exactly one message, answered in
 * under five seconds, with none unanswered.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverDatabase;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push-latency test: a test message every 5 s, echoed by the server, counted in the report. */
@RunWith(RobolectricTestRunner.class)
public class DownstreamMessageTestActivityTest {

    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        // Each test needs a running host with a logged-in driver, and tearDown stops the host
        // afterwards.
        host = DeviceHost.start();
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void reportCountsAnEchoedTestMessage() {
        DownstreamMessageTestActivity activity = Robolectric.buildActivity(DownstreamMessageTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownstreamMessageTestActivity.class)).setup().get();
        // The report window starts a minute back so it surely covers the message sent after the
        // start click.
        Date from = new Date(System.currentTimeMillis() - 60000);

        activity.findViewById(R.id.startTestButton).performClick();
        host.pump();
        // Advancing the main looper five seconds lets the screen's timed send fire at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.awaitReceived("DownstreamTestMessage");
        // The callback yields true once some row has a received time and null otherwise, which is
        // how every await in these tests signals that it is not done yet, with a 20000 ms limit.
        host.await(() -> {
            Cursor cursor = TaxifoneDriverDatabase.getWritableDatabase().rawQuery("select count(0) from DownstreamMessageTestData where received is not null", null);
            try {
                return cursor.moveToFirst() && cursor.getInt(0) > 0 ? true : null;
            } finally {
                // The cursor is closed on every poll, including when moveToFirst is false on an
                // empty result.
                cursor.close();
            }
        }, 20000);
        activity.findViewById(R.id.stopTestButton).performClick();
        host.pump();

        ((EditText) activity.findViewById(R.id.reportStartDateEditText)).setText(DateBuilder.format(from, "dd/MM/yyyy HH:mm"));
        ((EditText) activity.findViewById(R.id.reportEndDateEditText)).setText(DateBuilder.format(new Date(System.currentTimeMillis() + 120000), "dd/MM/yyyy HH:mm"));
        activity.findViewById(R.id.reportShowButton).performClick();
        host.pump();

        String report = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The total line ends with ": 1" and a line break, so a count such as 10 or 11 would not
        // match.
        assertTrue(report, report.contains(": 1\n"));
        assertTrue(report, report.contains("< 5 segundos: 100.00% (1)"));
        assertTrue(report, report.contains("sem resposta: 0.00% (0)"));
    }
}
