/*
 * Started service that posts a serialized Message to the server off the main thread. send and
 * intent wrap the message in a start intent. onStartCommand queues a TaskExecutor task, tagged
 * with the message's class name, which posts the message through RemoteService. If the intent also
 * carries a MessageJob, the task records the outcome on it. When the HTTP status is OK the job is
 * persisted as POSTED. Otherwise it is marked FAIL with the response as its result, persisted,
 * finished and broadcast through MessageJobReceiver. DownstreamTestMessage sends are also tracked
 * by message id in DownstreamMessageTestService.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import br.com.raldazo.taxifonedriver.message.DownstreamTestMessage;
import br.com.raldazo.taxifonedriver.message.LocationMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.receiver.MessageJobReceiver;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.util.Date;

public class UpstreamMessageService extends Service {
    private static final String TAG = UpstreamMessageService.class.getSimpleName();

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_MESSAGE_JOB = "EXTRA_MESSAGE_JOB";

    /**
     * Puts only EXTRA_MESSAGE; a caller that wants the job outcome tracked has to add
     * EXTRA_MESSAGE_JOB itself.
     */
    public static Intent intent(Message message, Context context) {
        Intent ret = new Intent(context, UpstreamMessageService.class);
        ret.putExtra(EXTRA_MESSAGE, message);
        return ret;
    }

    public static void send(Message message, Context context) {
        Intent intent = intent(message, context);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            final Message message = (Message) intent.getSerializableExtra(EXTRA_MESSAGE);
            
            // se for mensagem de localizacao, apaga todas as que estao aguardando para serem enviadas
            if (message instanceof LocationMessage)
                TaskExecutor.getInstance().removeAllNotRunning(LocationMessage.class.getName());

            // posta mensagem em background
            TaskExecutor.getInstance().queue(new TaskExecutor.Task() {

                @Override
                public String getTag() {
                    return message.getClass().getName();
                }

                @Override
                public Object doInBackground() {
                    if (message instanceof DownstreamTestMessage)
                        DownstreamMessageTestService.saveSentDate(message.getHeader().getMessageId(), new Date());
                    RemoteServiceResponse remoteServiceResponse = RemoteService.postMessage(message, UpstreamMessageService.this);

                    // Test data is removed on failure. This uses isSuccess, while the job outcome
                    // below uses isStatusCodeOK, a separate check.
                    if (!remoteServiceResponse.isSuccess()) {
                        if (message instanceof DownstreamTestMessage)
                            DownstreamMessageTestService.deleteDownstreamMessageTestData(message.getHeader().getMessageId());
                    }

                    // Atualiza situacao do MessageJob
                    MessageJob messageJob = null;
                    if (intent.hasExtra(EXTRA_MESSAGE_JOB))
                        messageJob = (MessageJob) intent.getSerializableExtra(EXTRA_MESSAGE_JOB);
                    if (messageJob != null) {
                        // POSTED is what gets persisted when the status code is OK; the else
                        // branch overwrites it with FAIL.
                        messageJob.setStatus(MessageJobStatus.POSTED);
                        if (remoteServiceResponse.isStatusCodeOK()) {
                            MessageJobService messageJobService = new MessageJobService();
                            messageJobService.persist(messageJob);
                        } else {
                            messageJob.setStatus(MessageJobStatus.FAIL);
                            messageJob.setResult(new MessageJobResult<RemoteServiceResponse>(
                                    MessageJobResult.Status.REQUEST_FAIL, remoteServiceResponse));
                            MessageJobService messageJobService = new MessageJobService();
                            messageJobService.persist(messageJob);
                            // The job is finished before the broadcast, so receivers get a
                            // finished job marked FAIL with a REQUEST_FAIL result.
                            messageJob.finish();
                            sendBroadcast(MessageJobReceiver.intent(messageJob));
                        }
                    }
                    return null;
                }
            }, Preferences.getInstance().getHttpTotalTimeout());
        } catch (Exception e) {
            // Errors while reading the intent or queuing the task are only logged, and the message
            // is then not sent.
            Log.e(TAG, "erro inesperado", e);
        }
        // START_NOT_STICKY: a killed process is not restarted to redeliver the intent.
        return START_NOT_STICKY;
    }
}
