/*
 * Tests how pushes reach the Firebase messaging service: each test takes the one push the
 * in-process server queued for the device token and delivers it as a RemoteMessage. Delivery goes
 * through a service built by Robolectric, followed by a host pump. The outcome is then read back
 * through Job.findByQru. The tests cover a gzipped push that must be decoded, and a push that
 * arrives before login and must still be acted on when it is redelivered afterwards.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.os.Bundle;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.FirebaseTokenOnDevice;
import br.com.raldazo.taxifonedriver.entity.Job;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Takes the one push queued for the device, as Google Play services would receive it. */
    private Map<String, String> takePush() {
        List<Map<String, String>> pushes = host.server.takePushes(FirebaseTokenOnDevice.token);
        // Fails if the server queued no push or more than one, so each test knows exactly which
        // push it delivers.
        assertEquals(1, pushes.size());
        return pushes.get(0);
    }

    /**
     * Builds a new service instance for each delivery, so a redelivery does not depend on state
     * kept in an earlier instance.
     */
    private void deliver(Map<String, String> push) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : push.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        host.pump();
    }

    @Test
    public void gzippedPushIsDecodedAndActedOn() {
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        JsonObject job = host.server.job(DeviceHost.COMPANY_ID, "5001");
        StringBuilder observation = new StringBuilder();
        // Grows the observation past 5000 characters; the push built from the job is then expected
        // to carry gzip=true.
        while (observation.length() < 5000) {
            observation.append("Passageira com bagagem, aguarda na recepção do prédio ").append(observation.length()).append("; ");
        }
        job.addProperty("qru", "5101");
        job.addProperty("observation", observation.toString());
        host.server.dispatchJob(DeviceHost.MOBILE_ID, job);

        Map<String, String> push = takePush();
        assertEquals("true", push.get("gzip"));
        deliver(push);

        Job stored = host.await(() -> Job.findByQru("5101"), 20000);
        // The full text read back shows that the gzipped payload was decoded whole.
        assertEquals(observation.toString(), stored.getObservation());
    }

    @Test
    public void pushBeforeLoginIsDroppedUnmarkedSoItsRedeliveryIsActedOn() {
        // Registers only, without logging in, so the first delivery arrives while no driver
        // session exists.
        host.register(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        host.server.dispatchJob(DeviceHost.MOBILE_ID, host.server.job(DeviceHost.COMPANY_ID, "5001"));
        Map<String, String> push = takePush();
        deliver(push);

        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        // After login the job is still absent: the early push was dropped and not queued for
        // later.
        assertNull(Job.findByQru("5001"));

        // Delivers the same push map again; it is acted on, so the first delivery did not mark it
        // as already handled.
        deliver(push);
        assertEquals("Recebida", host.await(() -> Job.findByQru("5001"), 20000).getStatus());
    }
}
