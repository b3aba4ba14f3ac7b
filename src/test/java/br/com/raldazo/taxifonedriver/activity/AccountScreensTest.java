/*
 * Runs two account screens on a logged-in host. For the report, a ReportMessageJob is posted
 * through MessageJobService, and the stored job is polled until it succeeds. Its reply content
 * then opens ReportActivity, and the test checks the HTML given to the WebView. For the profile,
 * ProfileActivity builds one row per profile item; the test edits a text row and a switch row and
 * saves. It then checks the ProfileMessage items the server received, that the activity finishes,
 * and the toast.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.message.ReportMessage;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.messagejob.ReportMessageJob;
import br.com.raldazo.taxifonedriver.service.MessageJobService;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report and profile screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        // The host starts and logs in before each test, and stop releases it after each one.
        host = DeviceHost.start();
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void requestedReportIsShownDecodedInTheWebView() {
        // as the home menu asks for a report: a ReportMessageJob whose pushed reply holds the content
        ReportMessageJob job = new ReportMessageJob("Dados do motorista");
        new MessageJobService().postMessageJob(job, RuntimeEnvironment.getApplication());
        ReportMessage reply = host.await(() -> {
            // The job can be missing or still in another status while it is in flight. Both cases
            // return null, so the poll continues until the status is SUCCESS.
            MessageJob stored = new MessageJobService().retrieve(job.getMessageId());
            return stored != null && stored.getStatus() == MessageJobStatus.SUCCESS ? (ReportMessage) stored.getResult().getResponseMessage() : null;
        }, 20000);

        // ReportActivity.intent carries the reply content. setup() takes the activity through
        // create, start and resume, so the WebView has been loaded by the time it is read.
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class,
                ReportActivity.intent(reply.getBody().getContent(), RuntimeEnvironment.getApplication())).setup().get();

        // The HTML is also passed as the assertion's message, so a failure prints what was loaded.
        String html = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>João da Silva</p><p>Placa: FTX1A23 - Toyota Corolla</p>"));
    }

    @Test
    public void profileEditSendsTheChangedItems() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        LinearLayout items = activity.findViewById(R.id.itemsLayout);
        // The indexes used below depend on this order: row 0 holds a text field and row 2 holds a
        // switch.
        assertEquals(4, items.getChildCount());

        ((EditText) items.getChildAt(0).findViewById(R.id.valueEditText)).setText("Joãozinho");
        Switch animals = items.getChildAt(2).findViewById(R.id.valueSwitch);
        // The switch starts on from the profile data, so turning it off is a change.
        assertTrue(animals.isChecked());
        animals.setChecked(false);
        activity.findViewById(R.id.saveButton).performClick();

        // The items sent include the two rows that were not edited, with their current values,
        // next to the two changed ones. The switch turned off is sent as "0".
        JsonObject sent = host.awaitReceived("ProfileMessage").getAsJsonObject("body").getAsJsonObject("items");
        assertEquals("Joãozinho", sent.get("Apelido").getAsString());
        assertEquals("11987650101", sent.get("Celular").getAsString());
        assertEquals("0", sent.get("Aceita animais").getAsString());
        assertEquals("Grande", sent.get("Porta-malas").getAsString());
        // The screen finishes only after the request completes. The toast is checked once
        // isFinishing turns true, not right after the click.
        host.await(() -> activity.isFinishing() ? true : null, 20000);
        assertEquals("Alteração de dados de perfil solicitada.", ShadowToast.getTextOfLatestToast());
    }
}
