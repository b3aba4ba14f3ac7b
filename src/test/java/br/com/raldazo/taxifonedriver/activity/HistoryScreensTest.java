/*
 * Seeds the local database with Job and TextMessageEntity rows aged back from now, then opens the
 * job history and the text-message history screens and checks their ListViews row by row. Of four
 * jobs, the list keeps only the finished and rejected ones from the last minutes; a cancelled one
 * and a 40-day-old finished one drop out, and only the finished row opens JobActivity. The message
 * history shows a tapped message in a dialog and narrows to the filter picked from the options
 * menu. The menu still offers a filter whose only message is too old to list, and picking it
 * leaves the list empty with its notice shown.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride history and the text-message history over the local database. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {

    /**
     * Milliseconds in a minute, the unit for every row age below.
     */
    private static final long MINUTE = 60000L;

    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Saves a job of type NORMAL priced 30.0 whose creation time is ageMillis before now; only qru
     * and status vary between rows.
     */
    private static void saveJob(String qru, String status, long ageMillis) {
        Job job = new Job();
        job.setQru(qru);
        job.setType("NORMAL");
        job.setStatus(status);
        job.setCreatedAt(new Date(System.currentTimeMillis() - ageMillis));
        job.setTotalPrice(30.0);
        job.save();
    }

    /**
     * Asks the adapter for a fresh row view (no recycled view) and reads one TextView from it, so
     * no layout pass is needed.
     */
    private static String rowText(ListView listView, int position, int textViewId) {
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(textViewId)).getText().toString();
    }

    @Test
    public void historyListsRecentJobsAndOpensOnlyTheFinishedOne() {
        saveJob("8001", "Finalizada", MINUTE);
        saveJob("8002", "Rejeitada", 2 * MINUTE);
        saveJob("8003", "Cancelada", 3 * MINUTE);
        // 40 × 24 × 60 minutes is forty days, old enough to fall outside the history window.
        saveJob("8004", "Finalizada", 40L * 24 * 60 * MINUTE);

        JobHistoryActivity activity = Robolectric.buildActivity(JobHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobHistoryActivity.class)).setup().get();
        ListView listView = activity.findViewById(R.id.jobListView);

        // Only 8001 and 8002 remain: 8003 is cancelled and 8004 is too old; 8001, a minute old,
        // comes first.
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Corrida 8001", rowText(listView, 0, R.id.qruTextView));
        assertEquals("Finalizada", rowText(listView, 0, R.id.statusTextView));
        assertEquals("Corrida 8002", rowText(listView, 1, R.id.qruTextView));

        // Tapping the rejected job must start nothing.
        listView.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        listView.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JobActivity.class.getName(), started.getComponent().getClassName());
        // The finished job opens JobActivity with its qru passed as an extra.
        assertEquals("8001", started.getStringExtra(JobActivity.EXTRA_IN_QRU));
    }

    /**
     * Every seeded message is a responded DIALOG whose origin id is its own text; filter and
     * response may be null.
     */
    private static void saveText(String text, String filter, String response, long ageMillis) {
        TextMessageEntity message = new TextMessageEntity();
        message.setMessageOriginId(text);
        message.setType("DIALOG");
        message.setText(text);
        message.setFilter(filter);
        message.setResponse(response);
        message.setResponded(true);
        message.setCreatedAt(new Date(System.currentTimeMillis() - ageMillis));
        message.save();
    }

    @Test
    public void textHistoryShowsTheTappedMessageAndFiltersByTheChosenFilter() {
        saveText("Reunião amanhã", "Avisos", null, 3 * MINUTE);
        saveText("Confirma a corrida?", "Corridas", "SIM", 2 * MINUTE);
        // A message with no filter adds nothing to the filter menu checked below.
        saveText("Bom dia", null, null, MINUTE);

        TextMessageHistoryActivity activity = Robolectric.buildActivity(TextMessageHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextMessageHistoryActivity.class)).setup().get();
        ListView listView = activity.findViewById(R.id.messageListView);
        assertEquals(3, listView.getAdapter().getCount());
        // The middle row is the 2-minute-old message, whose stored response "SIM" shows as "Sim".
        assertEquals("Resposta: Sim", rowText(listView, 1, R.id.responseTextView));

        listView.performItemClick(null, 1, 1);
        host.pump();
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains("Confirma a corrida?") && shown.contains("Resposta:\nSim"));
        // Dismissing the detail dialog makes the filter dialog the latest one that is read next.
        ShadowDialog.getLatestDialog().dismiss();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.filter_action));
        host.pump();
        AlertDialog filters = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Avisos" is offered first, ahead of "Corridas"; the unfiltered "Bom dia" adds no entry.
        assertEquals("Avisos", filters.getListView().getAdapter().getItem(0));
        filters.getListView().performItemClick(null, 0, 0);
        host.pump();

        assertEquals(1, listView.getAdapter().getCount());
        // After choosing "Avisos", only its one message is left in the list.
        assertEquals("Reunião amanhã", rowText(listView, 0, R.id.textTextView));
    }

    @Test
    public void aFilterWithNoMessageInTheLast30DaysEmptiesTheList() {
        saveText("Reunião amanhã", "Avisos", null, MINUTE);
        // Forty days old, so it is left out of the list but its filter "Arquivo" is still offered.
        saveText("Escala de dezembro", "Arquivo", null, 40L * 24 * 60 * MINUTE);

        TextMessageHistoryActivity activity = Robolectric.buildActivity(TextMessageHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextMessageHistoryActivity.class)).setup().get();
        ListView listView = activity.findViewById(R.id.messageListView);
        // Only the minute-old "Avisos" message is listed at first.
        assertEquals(1, listView.getAdapter().getCount());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.filter_action));
        host.pump();
        AlertDialog filters = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Arquivo", filters.getListView().getAdapter().getItem(0));
        filters.getListView().performItemClick(null, 0, 0);
        host.pump();

        // Either a cleared adapter or an empty one is accepted; in both cases the no-items notice
        // must be visible.
        assertTrue(listView.getAdapter() == null || listView.getAdapter().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noItemTextView).getVisibility());
    }
}
