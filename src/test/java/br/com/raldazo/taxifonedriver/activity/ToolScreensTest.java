/*
 * Robolectric tests for the car-tracking, settings and log-viewer screens, each run against a
 * DeviceHost that is started and logged in before every test and stopped after it. Each test
 * builds its activity through the full lifecycle with setup(). It then checks the portal URL, the
 * default preferences and the restart through home, or the status message that is sent, answered
 * and logged. The log test polls through host.await, because the reply and the toast arrive
 * asynchronously.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.service.Preferences;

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

/** Car tracking, settings and the log viewer with its status message. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
        // Logging in first also puts a sent LoginMessage entry in the log, which the log-viewer
        // test expects to find below the status entries.
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void trackCarOpensThePortalForTheCompanyAndPrefix() {
        TrackCarActivity activity = Robolectric.buildActivity(TrackCarActivity.class,
                TrackCarActivity.intent(RuntimeEnvironment.getApplication(), "205")).setup().get();
        WebView webView = activity.findViewById(R.id.webView);

        assertTrue(webView.getSettings().getJavaScriptEnabled());
        String url = shadowOf(webView).getLastLoadedUrl();
        // The prefix "205" given in the intent must close the query, right after the company code.
        assertTrue(url, url.contains("fleetportal.example/portal/tempoReal/telacheia?") && url.endsWith("&tkacCompanyCode=1001&prefixo=205"));
    }

    @Test
    public void settingsFillTheDefaultsAndAFontSizeChangeReopensThemThroughHome() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        assertEquals("1", Preferences.getInstance().getString("jobSoundPref"));
        assertEquals("default", Preferences.getInstance().getString("fontSizePref"));

        // commit writes synchronously, unlike apply, so the activity's reaction to the font change
        // can be asserted right after this line.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fontSizePref", "large").commit();

        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(HomeActivity.showSettingsIntent(activity).filterEquals(started));
        // filterEquals ignores extras, so the extra keys are compared separately here.
        assertEquals(HomeActivity.showSettingsIntent(activity).getExtras().keySet(), started.getExtras().keySet());
    }

    @Test
    public void logViewerSendsTheFreeStatusAndListsEachMessageNewestFirst() {
        LogListActivity activity = Robolectric.buildActivity(LogListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LogListActivity.class)).setup().get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.send_status_message_action));

        assertEquals("LIVRE", host.awaitReceived("StatusMessage").getAsJsonObject("body").get("status").getAsString());
        // The lambda returns null until the latest toast shows the expected text, and this is how
        // await is told to keep waiting.
        host.await(() -> "Alteração de status para LIVRE solicitada.".equals(ShadowToast.getTextOfLatestToast()) ? true : null, 20000);
        ListView list = activity.findViewById(R.id.listView);
        int reply = host.await(() -> indexOf(list, "| StatusMessage |", "] recebida"), 20000);
        int sent = indexOf(list, "| StatusMessage |", "] enviada");
        int login = indexOf(list, "| LoginMessage |", "] enviada");
        // The list is newest first, so the indices must rise from the reply to the sent status to
        // the login. For example, reply 0, sent 1 and login 2 pass.
        assertTrue(reply < sent && sent < login);

        // A post to a dead host is listed with its error.
        host.server.stop();
        // With the server stopped, this second send is expected to be logged with an error. It is
        // given 60000 instead of 20000.
        shadowOf(activity).clickMenuItem(R.id.send_status_message_action);
        host.await(() -> indexOf(list, "| StatusMessage |", "] erro ao enviar - "), 60000);
    }

    /** The newest entry of the log list holding both texts, or null. */
    private static Integer indexOf(ListView list, String messageClass, String text) {
        // The scan starts at index 0, the newest entry, so the first match is the newest one. The
        // Integer return type lets null work as await's "not yet" value.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String entry = (String) list.getAdapter().getItem(i);
            if (entry.contains(messageClass) && entry.contains(text)) {
                return i;
            }
        }
        return null;
    }
}
