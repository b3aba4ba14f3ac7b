/*
 * Builds one of each outgoing message kind with MessageBuilder, serializes each to JSON and parses
 * it back through the same header and body split the push receiver uses. The round trip must keep
 * the message class and give the same JSON a second time. The company saved in Preferences
 * beforehand feeds the header. A finished-job update is then read back field by field to check how
 * passenger times and payment extras travel.
 */
package br.com.raldazo.taxifonedriver.service;

import android.location.Location;

import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MessageBuilderTest {

    /** Parses the wire JSON as MyFirebaseMessagingService does: header and optional body handed on as text. */
    private static Message parse(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        // A JSON without a body key gives a null body text, and every one of the messages below
        // must still parse to a non-null message.
        String body = object.has("body") ? object.getJSONObject("body").toString() : null;
        return MessageBuilder.messageFromHeaderAndBody(object.getJSONObject("header").toString(), body);
    }

    @Test
    public void builtMessagesSurviveTheWireWithTypeHeaderAndBody() throws Exception {
        Company company = new Company();
        company.setCompanyId("1001");
        company.setRemoteId("101");
        company.setLicenseKey("LK-1001");
        // The last assertion reads this companyId back from the serialized header of the finish
        // message.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setCompany(company);
        Location location = new Location("gps");
        location.setLatitude(-23.55052);
        location.setLongitude(-46.63331);
        location.setSpeed(10f);
        location.setTime(1700000000000L);

        Job job = new Job();
        job.setQru("5001");
        job.setPrice(30.0);
        job.setTotalPrice(33.5);
        job.setSelectedPaymentType("Dinheiro");
        job.setPaymentField1("Pedágio");
        job.setPaymentField1Price(3.5);
        job.setKmFinish(12010.0);
        List<JobPassenger> passengers = new ArrayList<>();
        // Passenger i embarks i minutes and disembarks 2i minutes after the base time; passenger
        // 4, for example, embarks at +240000 ms and disembarks at +480000 ms.
        for (int i = 1; i <= 4; i++) {
            JobPassenger passenger = new JobPassenger();
            passenger.setEmbarkedAt(new Date(1700000000000L + i * 60000L));
            passenger.setDisembarkedAt(new Date(1700000000000L + i * 120000L));
            passengers.add(passenger);
        }

        MessageBuilder builder = MessageBuilder.create();
        Message status = builder.createStatusMessage("LIVRE");
        JobUpdateMessage finish = builder.createJobUpdateMessageFinish(job, passengers, null);
        List<Message> messages = Arrays.asList(
                status,
                builder.createAcknowledgeMessage(status),
                builder.createLoginMessage("username", "password", true),
                builder.createLogoutMessage("username"),
                builder.createLocationMessage(location, location, null, "log", 10, null),
                builder.createJobMessage(),
                builder.createDownstreamTestMessage(),
                finish,
                builder.createJobUpdateMessageNoAnswer("5001", 2),
                builder.createNetworkTrafficMessage(),
                builder.createPaymentOptionsMessage("5001", 12000),
                builder.createPaymentMessage(9001L, "Cartão de crédito",
                        new CreditCardValues("Meu cartão", "4111111111111111", "Visa", "JOAO DA SILVA", "52998224725", "12/30", "123")));

        for (Message message : messages) {
            String json = MessageBuilder.messageToJson(message);
            Message parsed = parse(json);
            // The JSON is passed as the assertion message, so a failure shows which message kind
            // broke.
            assertNotNull(json, parsed);
            assertSame(json, message.getClass(), parsed.getClass());
            // Serializing the parsed message must give the same text again, so no field is lost,
            // renamed or reformatted on either side.
            assertEquals(json, MessageBuilder.messageToJson(parsed));
        }

        // The body carries times in whole seconds. The base 1700000000000 ms is 1700000000 s, so
        // passenger 3's embark at +180000 ms reads as +180 and passenger 4's disembark at +480000
        // ms reads as +480.
        JobUpdateMessage.JobUpdateMessageBody body = ((JobUpdateMessage) parse(MessageBuilder.messageToJson(finish))).getBody();
        assertEquals(Long.valueOf(1700000000L + 180), body.getEmbark3());
        assertEquals(Long.valueOf(1700000000L + 240), body.getEmbark4());
        assertEquals(Long.valueOf(1700000000L + 480), body.getDisembark4());
        assertEquals(3.5, body.getPaymentField1Price(), 0);
        assertEquals("1001", new JSONObject(MessageBuilder.messageToJson(finish)).getJSONObject("header").getString("company"));
    }
}
