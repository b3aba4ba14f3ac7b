/*
 * Measures how long downstream messages take to arrive. While started, the service sends a
 * DownstreamTestMessage upstream every 5 seconds through a Handler on the thread that started it.
 * The static helpers keep a DownstreamMessageTestData row per test message. saveSentDate records
 * the send time. processReturnMessage, called by DownstreamMessageService when the reply arrives,
 * records the receive time on the row keyed by the original message id.
 * deleteDownstreamMessageTestData removes a row by id.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.DownstreamMessageTestData;
import br.com.raldazo.taxifonedriver.entity.DownstreamMessageTestData_Table;
import br.com.raldazo.taxifonedriver.message.DownstreamTestMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DownstreamMessageTestService extends Service {

    private static final String TAG = DownstreamMessageTestService.class.getSimpleName();

    private final static int SEND_TEST_MESSAGE_INTERVAL = 5000; // 5 s

    private Handler sendTestMessageHandler;

    /**
     * The runnable reposts itself after each send, so the loop runs until onDestroy removes it.
     * The first send happens 5 s after the service starts.
     */
    private Runnable sendTestMessageRunnable = new Runnable() {
        @Override
        public void run() {
            sendTestMessage();
            sendTestMessageHandler.postDelayed(sendTestMessageRunnable, SEND_TEST_MESSAGE_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "iniciando DownstreamMessageTestService");
        // The handler is created only once, so repeated start commands do not start a second loop.
        if (sendTestMessageHandler == null) {
            sendTestMessageHandler = new Handler();
            sendTestMessageHandler.postDelayed(sendTestMessageRunnable, SEND_TEST_MESSAGE_INTERVAL);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // the loop again.
        return START_STICKY;
    }

    private void sendTestMessage() {
        Log.d(TAG, "sendTestMessage");
        MessageBuilder messageBuilder =
            new MessageBuilder(TaxifoneDriverApplication.getContext());
        Message testMessage = messageBuilder.createDownstreamTestMessage();
        Intent upstreamMessageServiceIntent = UpstreamMessageService.intent(testMessage, this);
        startService(upstreamMessageServiceIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "destruindo DownstreamMessageTestService");
        // Removing the pending post stops the loop. Otherwise the runnable would keep sending
        // after the service is destroyed.
        sendTestMessageHandler.removeCallbacks(sendTestMessageRunnable);
    }

    public static void saveSentDate(String messageId, Date sent) {
        // Millisecond formatting is used only for the log line. The row stores the Date itself.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Log.d(TAG, " salvando envio (" + dateFormat.format(new Date()) + ")"
            + " - messageId: " + messageId
            + "; enviada: " + dateFormat.format(sent));

        DownstreamMessageTestData downstreamMessageTestData = new DownstreamMessageTestData();
        downstreamMessageTestData.setMessageId(messageId);
        downstreamMessageTestData.setSent(sent);
        downstreamMessageTestData.save();
    }

    public static void deleteDownstreamMessageTestData(String messageId) {
        SQLite.delete(DownstreamMessageTestData.class)
            .where(DownstreamMessageTestData_Table.messageId.eq(messageId))
            .execute();
    }

    public static void processReturnMessage(DownstreamTestMessage downstreamTestMessage,
                                            Date received) {
        // The reply's origin id is matched against the stored send record. A reply with no
        // matching row is ignored.
        DownstreamMessageTestData downstreamMessageTestData = SQLite.select()
            .from(DownstreamMessageTestData.class)
            .where(DownstreamMessageTestData_Table.messageId.eq(downstreamTestMessage.getHeader().getMessageOriginId()))
            .querySingle();

        if (downstreamMessageTestData != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Log.d(TAG, " salvando retorno (" + dateFormat.format(new Date()) + ")"
                + " - messageId: " + downstreamTestMessage.getHeader().getMessageOriginId()
                + "; enviada: " + dateFormat.format(downstreamMessageTestData.getSent())
                + "; recebida: " + dateFormat.format(received)
                + "; diferença: " + (received.getTime() - downstreamMessageTestData.getSent().getTime()));

            // The logged difference is in milliseconds: sent at 10:00:00.000 and received at
            // 10:00:01.250 gives 1250. Saving overwrites any received time already on the row.
            downstreamMessageTestData.setReceived(received);
            downstreamMessageTestData.save();
        }
    }
}
