/*
 * Counts network traffic per day under a moved server clock. Sending reports must post one
 * NetworkTrafficMessage for the previous day with summed counters and delete rows older than that
 * day. The server time in Preferences decides which day each increment lands in, so each step sets
 * it first, and tearDown returns it to the device clock.
 */
package br.com.raldazo.taxifonedriver.service;

import android.app.Application;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.NetworkTrafficCount;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkTrafficServiceTest {

    /**
     * One day in milliseconds, 86400000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = Preferences.getInstance(app);
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        // The server time goes back to the device clock for the tests that follow.
        preferences.setServerTime(0);
        preferences.putInteger("serverTime", null);
        host.stop();
    }

    @Test
    public void trafficCountedForADayIsReportedAndOlderRowsAreDeleted() {
        // The company and its middleware, without a login whose replies would add traffic meanwhile.
        Company company = new Company();
        company.setCompanyId(DeviceHost.COMPANY_ID);
        company.setRemoteId(DeviceHost.REMOTE_ID);
        preferences.setCompany(company);
        new AuthenticationService(app).fetchPropertiesAndUpdateCompany(20000, 20000);
        NetworkTrafficService traffic = new NetworkTrafficService(app);
        // A server day a month on, so the traffic of the properties download is a month old by then.
        long today = System.currentTimeMillis() + 30 * DAY;

        preferences.setServerTime(today - 8 * DAY);
        // Written eight days before the report day; it must not appear in the report, and its row
        // must be gone afterwards.
        traffic.incrementForToday("FIREBASE_IN", 999);
        preferences.setServerTime(today - DAY);
        traffic.incrementForToday("FIREBASE_IN", 300);
        // Two increments of the same type on the same day add up: 300 + 200 gives the 500 reported
        // as both firebaseIn and totalIn.
        traffic.incrementForToday("FIREBASE_IN", 200);
        traffic.incrementForToday("MIDDLEWARE_OUT", 50);
        preferences.setServerTime(today);
        traffic.sendReports();

        JsonObject body = host.awaitReceived("NetworkTrafficMessage").getAsJsonObject("body");
        // Exactly one message is sent, so only yesterday's counts go out, not the eight-day-old or
        // month-old ones.
        assertEquals(1, host.server.received("NetworkTrafficMessage").size());
        assertEquals(DateBuilder.format(new Date(today - DAY), "yyyyMMdd"), body.get("date").getAsString());
        assertEquals(500, body.get("firebaseIn").getAsLong());
        assertEquals(50, body.get("middlewareOut").getAsLong());
        assertEquals(500, body.get("totalIn").getAsLong());
        assertEquals(50, body.get("totalOut").getAsLong());

        assertTrue(NetworkTrafficCount.findByDate(firstMoment(today - 8 * DAY)).isEmpty());
        assertTrue(NetworkTrafficCount.findByDate(firstMoment(today - 30 * DAY)).isEmpty());
        // Yesterday keeps one row per traffic type, FIREBASE_IN and MIDDLEWARE_OUT, because the
        // two FIREBASE_IN increments merged into a single row.
        assertEquals(2, NetworkTrafficCount.findByDate(firstMoment(today - DAY)).size());
    }

    /**
     * Rows are looked up by the start of their day, so any time within a day maps to the same key.
     */
    private static Date firstMoment(long time) {
        return new DateBuilder(new Date(time)).firstMoment().build();
    }
}
