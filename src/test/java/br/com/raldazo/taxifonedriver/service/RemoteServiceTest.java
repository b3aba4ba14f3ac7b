package br.com.raldazo.taxifonedriver.service;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void loginReplyPushedByTheServerEndsTheSessionAuthenticated() {
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);

        assertTrue(TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
        assertEquals(DeviceHost.REMOTE_ID, host.awaitReceived("LoginMessage").getAsJsonObject("header").get("remoteId").getAsString());
    }
}
