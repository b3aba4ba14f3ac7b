/*
 * Persists a login message job, restores it by message id, then finishes the restored copy with a
 * successful reply. This checks that the job's type, id, start date, status and result survive
 * storage, and that finishing acts on the restored params. Preferences holds a previous user
 * beforehand, so the test can see that finish signs in the params' user and leaves the last
 * authenticated user as it was.
 */
package br.com.raldazo.taxifonedriver.service;

import android.app.Application;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.message.MessageHeader;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageJobServiceTest {

    @Test
    public void restoredLoginJobKeepsItsParamsAndResult() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences preferences = Preferences.getInstance(app);
        User lastUser = new User();
        lastUser.setUserName("joao");
        // Saved first so the later assertion can show that finish() leaves this last user
        // unchanged.
        preferences.setLastAuthenticatedUser(lastUser);
        MessageJobService service = new MessageJobService();
        LoginMessageJob job = new LoginMessageJob(new LoginMessageJob.Params("maria", "s3nha", false, true));
        service.postMessageJob(job, app);
        // The status is set after posting and then persisted, so the restored copy must read back
        // POSTED.
        job.setStatus(MessageJobStatus.POSTED);
        service.persist(job);

        MessageJob restored = service.retrieve(job.getMessageId());
        assertTrue(restored instanceof LoginMessageJob);
        assertEquals(job.getMessageId(), restored.getMessageId());
        assertEquals(job.getStartDate(), restored.getStartDate());
        assertEquals(MessageJobStatus.POSTED, restored.getStatus());
        // An unknown id yields null rather than an exception.
        assertNull(service.retrieve("no-such-id"));

        // the reply finishes the restored job: its params sign in their user, not saved as last user
        LoginResponseMessage reply = new LoginResponseMessage();
        MessageHeader header = new MessageHeader();
        // The reply's origin id points at the job, as a server reply would, and it is checked
        // again once the result has been restored from storage.
        header.setMessageOriginId(job.getMessageId());
        reply.setHeader(header);
        restored.setStatus(MessageJobStatus.SUCCESS);
        restored.setResult(new MessageJobResult<>(MessageJobResult.Status.SUCCESS, reply));
        // The second retrieve below must see this SUCCESS status and result, read from storage and
        // not from the in-memory object.
        service.persist(restored);
        restored.finish();

        assertEquals("maria", preferences.getAuthenticatedUser().getUserName());
        assertEquals("s3nha", preferences.getAuthenticatedUser().getPassword());
        assertEquals("joao", preferences.getLastAuthenticatedUser().getUserName());
        assertTrue(TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());

        MessageJob finished = service.retrieve(job.getMessageId());
        assertEquals(MessageJobStatus.SUCCESS, finished.getStatus());
        assertEquals(job.getStartDate(), finished.getStartDate());
        assertTrue(finished.getResult().isSucess());
        assertNotNull(finished.getResult().getResponseMessage());
        assertEquals(job.getMessageId(), ((LoginResponseMessage) finished.getResult().getResponseMessage()).getHeader().getMessageOriginId());
        // A successful result is not also flagged as a failed response.
        assertFalse(finished.getResult().isResponseFail());
    }
}
