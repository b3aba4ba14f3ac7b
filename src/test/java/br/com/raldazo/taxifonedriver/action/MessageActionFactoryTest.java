/*
 * Pushes a job from the test server to a logged-in device and follows it through the app. The test
 * waits for the job and its passengers to be stored, then for the new-job screen to be started
 * with the job's qru, then for an acknowledgement that names the pushed message. Then the same qru
 * is pushed again with a different passenger id, and the test waits until that passenger is the
 * only one stored. Each wait goes through host.await, which keeps calling its lambda until it
 * returns non-null or the given limit passes.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Intent;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.activity.NewJobGoogleMapActivity;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActionFactoryTest {

    /**
     * A new host is started and logged in before each test and stopped after it.
     */
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failing test too, so the host is always stopped.
        host.stop();
    }

    @Test
    public void pushedJobIsStoredWithItsPassengersAndOpensTheNewJobScreen() {
        // dispatchJob returns the pushed message's id, which the acknowledgement check later
        // matches.
        String messageId = host.server.dispatchJob(DeviceHost.MOBILE_ID, host.server.job(DeviceHost.COMPANY_ID, "5001"));

        // the job is stored before its passengers: wait for both
        List<JobPassenger> passengers = host.await(() -> {
            // Returning null while no passenger is stored keeps await polling.
            List<JobPassenger> list = JobPassenger.findAllByQruOrderByPassengerId("5001");
            return list.isEmpty() ? null : list;
        }, 20000);
        Job job = Job.findByQru("5001");
        assertEquals("Recebida", job.getStatus());
        assertEquals("NORMAL", job.getType());
        assertEquals("Passageira aguarda na portaria", job.getObservation());
        assertEquals(15.0, job.getMinPrice(), 0);
        assertTrue(job.isAskForecast());
        assertEquals("5 min", job.getEtaLabel());
        assertEquals(1, passengers.size());
        assertEquals("Maria Souza", passengers.get(0).getName());
        assertEquals(-23.56168, passengers.get(0).getLatitudeDestination(), 0);

        Intent screen = host.await(() -> {
            Intent intent;
            // getNextStartedActivity removes each intent it returns. Other started activities are
            // therefore drained and dropped on each poll until the new-job screen shows up.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (NewJobGoogleMapActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            return null;
        }, 5000);
        assertEquals("5001", screen.getStringExtra(NewJobGoogleMapActivity.EXTRA_IN_QRU));
        host.await(() -> {
            // Only an acknowledgement whose header messageOriginId equals the dispatched id
            // counts. Acknowledgements of other messages are skipped.
            for (JsonObject ack : host.server.received("AcknowledgeMessage")) {
                if (messageId.equals(ack.getAsJsonObject("header").get("messageOriginId").getAsString())) {
                    return ack;
                }
            }
            return null;
        }, 20000);

        // the same job sent again replaces its passengers
        JsonObject again = host.server.job(DeviceHost.COMPANY_ID, "5001");
        // The second push differs only in its first passenger's id, so the stored passengers can
        // be told apart from the first push's.
        again.getAsJsonArray("passengers").get(0).getAsJsonObject().addProperty("passengerId", "2");
        host.server.dispatchJob(DeviceHost.MOBILE_ID, again);
        List<JobPassenger> replaced = host.await(() -> {
            List<JobPassenger> list = JobPassenger.findAllByQruOrderByPassengerId("5001");
            // The wait ends only when exactly one passenger with id "2" is stored. If the old
            // passenger were kept alongside the new one, the size would be 2 and the wait would
            // run out.
            return list.size() == 1 && "2".equals(list.get(0).getPassengerId()) ? list : null;
        }, 20000);
        assertFalse(replaced.isEmpty());
    }
}
