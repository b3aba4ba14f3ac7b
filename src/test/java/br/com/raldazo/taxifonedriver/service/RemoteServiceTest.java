/*
 * Runs RemoteService and AuthenticationService against a local DeviceHost server to check login,
 * host failover and driver registration. Posts go to a current host stored in Preferences. When it
 * fails, the next stored host is tried and kept as current. When every stored host fails, the list
 * is rebuilt from the company's web app address and name. The helpers set the company and fetch
 * its properties, store a host list with a chosen current entry, post a status message and read
 * back the current host.
 */
package br.com.raldazo.taxifonedriver.service;

import android.app.Application;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.util.TaxifoneServiceRequest;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    private DeviceHost host;
    private final Application app = RuntimeEnvironment.getApplication();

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
        // host.login drives the whole sign-in for the given company and driver ids; the assertions
        // then check the session state and the stored login job.
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);

        assertTrue(TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
        JsonObject header = host.awaitReceived("LoginMessage").getAsJsonObject("header");
        assertEquals(DeviceHost.REMOTE_ID, header.get("remoteId").getAsString());
        // The job is stored under the messageId the device sent in its header, so the server's
        // copy of the message leads back to it.
        MessageJob loginJob = new MessageJobService().retrieve(header.get("messageId").getAsString());
        assertEquals(MessageJobStatus.SUCCESS, loginJob.getStatus());
        assertTrue(loginJob.getResult().isSucess());
    }

    /** The stored company's properties as the splash screen fetches them, for driver remoteId. */
    private Company fetchCompany(String remoteId) {
        // Only companyId and remoteId are set here; the fetch fills in the rest, so the company is
        // re-read from Preferences rather than returned as this object.
        Company company = new Company();
        company.setCompanyId(DeviceHost.COMPANY_ID);
        company.setRemoteId(remoteId);
        Preferences.getInstance(app).setCompany(company);
        new AuthenticationService(app).fetchPropertiesAndUpdateCompany(20000, 20000);
        return Preferences.getInstance(app).getCompany();
    }

    private void storeHosts(List<String> hosts, String current) {
        // The list is saved through RemoteService, and the current host is then written straight
        // to Preferences, so a test can make any entry current.
        RemoteService.create(app).saveServiceAddressList(hosts);
        Preferences.getInstance(app).putString(TaxifoneServiceRequest.SERVICE_HOSTS_CURRENT_PREFS_KEY, current);
    }

    private RemoteServiceResponse postStatus() {
        return RemoteService.postMessage(new MessageBuilder(app).createStatusMessage("LIVRE"), app);
    }

    private String currentHost() {
        return Preferences.getInstance(app).getString(TaxifoneServiceRequest.SERVICE_HOSTS_CURRENT_PREFS_KEY);
    }

    @Test
    public void failingHostIsLeftForTheNextOneWhichStaysCurrent() {
        String good = fetchCompany(DeviceHost.REMOTE_ID).getWebAppAddressAndName().get(0);
        // A path on the test server that the tests expect every post to fail on.
        String failing = host.server.baseUrl() + "/mw/Desativado";
        storeHosts(Arrays.asList(failing, good), failing);

        RemoteServiceResponse response = postStatus();

        assertTrue(response.isSuccess());
        // After the failing host the post moves on to the next entry, which stays current for
        // later posts.
        assertEquals(good, currentHost());
        // The good host received the status exactly once; the failing address delivered none.
        assertEquals(1, host.server.received("StatusMessage").size());
    }

    @Test
    public void whenEveryStoredHostFailsTheListIsRefreshedFromTheCompany() {
        String good = fetchCompany(DeviceHost.REMOTE_ID).getWebAppAddressAndName().get(0);
        String failing = host.server.baseUrl() + "/mw/Desativado";
        storeHosts(Collections.singletonList(failing), failing);

        // With the only stored host failing, the post still succeeds through the address derived
        // from the company.
        assertTrue(postStatus().isSuccess());
        assertEquals(good, currentHost());
        // The stored list is replaced by that single company address.
        assertEquals(Collections.singletonList(good), Preferences.getInstance(app).getObject(
                TaxifoneServiceRequest.SERVICE_HOSTS_LIST_PREFS_KEY, List.class, null));

        // a refreshed list that brings no new host ends the post as failed
        Company company = Preferences.getInstance(app).getCompany();
        // This web app name makes the company yield the same failing address, so refreshing the
        // list adds no new host.
        company.setWebAppName("Desativado");
        Preferences.getInstance(app).setCompany(company);
        storeHosts(Collections.singletonList(failing), failing);
        RemoteServiceResponse response = postStatus();
        // The failed post reports a non-OK status and the generic send-error text.
        assertFalse(response.isStatusCodeOK());
        assertEquals(app.getString(R.string.message_send_generic_error), response.getErrorMessage());
        // The count is still the one StatusMessage from the first post, because the second never
        // reached a working host.
        assertEquals(1, host.server.received("StatusMessage").size());
    }

    @Test
    public void unknownDriverIsRefusedAndABlockedOneGetsTheReasonAsLoginReply() {
        // Registration for driver "999" gets an OK HTTP status but an unsuccessful result, whose
        // error text comes from the server.
        RemoteServiceResponse refused = new AuthenticationService(app).registerMobile(fetchCompany("999"));
        assertTrue(refused.isStatusCodeOK());
        assertFalse(refused.isSuccess());
        assertEquals("Motorista 999 não cadastrado na empresa 1001.", refused.getErrorMessage());

        AuthenticationService authenticationService = new AuthenticationService(app);
        // Driver "103" registers, but the login below is answered with a refusal that carries the
        // blocking reason.
        assertTrue(authenticationService.registerMobile(fetchCompany("103")).isSuccess());
        User user = new User();
        user.setUserName("username");
        user.setPassword("password");
        Preferences.getInstance(app).setLastAuthenticatedUser(user);
        authenticationService.login(true);
        String messageId = host.awaitReceived("LoginMessage").getAsJsonObject("header").get("messageId").getAsString();
        // host.await repeats the lambda until it returns non-null or the 20000 limit runs out; the
        // lambda returns the job only once it is stored with status FAIL.
        MessageJob job = host.await(() -> {
            MessageJob stored = new MessageJobService().retrieve(messageId);
            return stored != null && stored.getStatus() == MessageJobStatus.FAIL ? stored : null;
        }, 20000);

        // The failure comes from the server's answer, whose body holds the reason text, and the
        // session stays unauthenticated.
        assertTrue(job.getResult().isResponseFail());
        assertEquals("Motorista bloqueado. Procure a central.",
                ((LoginResponseMessage) job.getResult().getResponseMessage()).getBody().getResponseError());
        assertFalse(TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
    }
}
