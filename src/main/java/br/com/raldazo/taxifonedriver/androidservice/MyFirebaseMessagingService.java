/*
 * Receives Firebase data messages, turns them into app Message objects for
 * DownstreamMessageService, and re-registers the device when its token changes. For a data payload
 * it counts the raw message bytes as incoming traffic and posts NetworkTrafficEvent, which
 * SecurityChecksService treats as evidence of connectivity. It then optionally Base64-decodes and
 * gunzips the text, and parses the JSON header and optional body. Finally it logs the message and
 * starts DownstreamMessageService unless that message was already processed. Decode and parse
 * failures are reported and yield null, which ends handling with no further action; any other
 * exception is only logged.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.util.Base64;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.LogListActivity;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.event.NetworkTrafficEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.NetworkTrafficService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Messages with an empty data map are ignored entirely, including for traffic counting.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                Map<String, String> data = remoteMessage.getData();
                String message = data.get("message");
                // Traffic is counted on the transmitted form, before any decompression, as UTF-8
                // byte length.
                new NetworkTrafficService(this).incrementForToday("FIREBASE_IN", message.getBytes("UTF-8").length);

                EventBus.getDefault().post(new NetworkTrafficEvent());

                // Only the exact string "true" marks the payload as compressed; a missing key or
                // any other value treats it as plain JSON.
                boolean gzip = data.containsKey("gzip") && data.get("gzip").equals("true");
                if (gzip) {
                    message = decodeMessage(message);
                }

                if (message == null) {
                    return;
                }

                Message m = parseMessage(message);

                if (m == null) {
                    return;
                }
                // The message is added to the log list before the duplicate check, so repeated
                // deliveries appear there each time.
                LogListActivity.addLog(m, "recebida");

                // The duplicate check lets a message delivered twice start
                // DownstreamMessageService only once.
                boolean alreadyProcessed = DownstreamMessageService.isAlreadyProcessed(m);
                if (alreadyProcessed) {
                    Log.d(TAG, "mensagem já processada, ignorando; messageId: " + m.getHeader().getMessageId());
                    return;
                } else {
                    startService(DownstreamMessageService.intent(m, this));
                }

            } catch (Exception ex) {
                Log.e(TAG, "erro inesperado", ex);
            }
        }
    }

    private String decodeMessage(String messageStr) throws  Exception {
        String unzippedMessage = null;
        try {
            byte[] bytes = Base64.decode(messageStr, Base64.DEFAULT);

            InputStream inputStream = new ByteArrayInputStream(bytes);

            GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

            // The \A delimiter makes Scanner return the entire decompressed stream as one token;
            // an empty stream gives null.
            Scanner s = new Scanner(gzipInputStream, "UTF-8").useDelimiter("\\A");

            unzippedMessage = s.hasNext() ? s.next() : null;

            Log.d(TAG, "mensagem decodificada: " + unzippedMessage);
        } catch (Exception ex) {
            Log.e(TAG, "erro ao decodificar mensagem: " + messageStr, ex);
            TaxifoneDriverApplication.acraHandleException(new Exception("erro ao decodificar mensagem: " + messageStr, ex));
        }
        return unzippedMessage;
    }



    /**
     * The header object is required, and without it parsing throws and null is returned. The body
     * is optional and passed as null when absent.
     */
    private Message parseMessage(String messageJson) {
        Message m = null;
        try {
            JSONObject messageObject = new JSONObject(messageJson);

            String headerJson = messageObject.getJSONObject("header").toString();

            String bodyJson = null;
            if (messageObject.has("body")) {
                bodyJson = messageObject.getJSONObject("body").toString();
            }

            m = MessageBuilder.messageFromHeaderAndBody(headerJson, bodyJson);
        } catch (Exception ex) {
            Log.e(TAG, "erro ao ler mensagem", ex);
            TaxifoneDriverApplication.acraHandleException(new Exception("erro ao ler mensagem: " + messageJson, ex));
        }
        return m;
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * A registration message goes upstream only once a company is stored in preferences; before
     * that a token change sends nothing.
     */
    private void sendRegistrationToServer(String token) {
        Preferences prefs = Preferences.getInstance(this);

        Company company = prefs.getCompany();

        if (company != null) {
            MessageBuilder builder = new MessageBuilder(this);

            UpstreamMessageService.send(builder.createRegistryMobileMessage(company), this);
        }
    }

}
