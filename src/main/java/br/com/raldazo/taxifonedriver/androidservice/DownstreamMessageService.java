/*
 * Handles messages pushed from the server, one intent at a time on the IntentService worker
 * thread. Each message passes three gates in order. Outside an authenticated session only login
 * responses and downstream test messages get through. Ids already in a static map of processed
 * messages are skipped. Every message except status and test messages is acknowledged upstream. A
 * message with an origin id is a reply: test replies go to DownstreamMessageTestService, and
 * replies to a stored MessageJob with a ResponseMessageBody finish that job and broadcast it.
 * Everything else goes to a MessageAction from MessageActionFactory. If no action exists or the
 * action throws, the id is unmarked so a resend can be processed.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.action.MessageAction;
import br.com.raldazo.taxifonedriver.action.MessageActionFactory;
import br.com.raldazo.taxifonedriver.entity.JobLog;
import br.com.raldazo.taxifonedriver.message.DownstreamTestMessage;
import br.com.raldazo.taxifonedriver.message.JobMessage;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.ResponseMessageBody;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.receiver.MessageJobReceiver;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownstreamMessageService extends IntentService {

    private static final String TAG = DownstreamMessageService.class.getSimpleName();
    /**
     * EXTRA_MESSAGE carries the serialized Message. EXTRA_MESSAGE_RECEIVED_DATE carries the time
     * intent() built the intent, and is set only for DownstreamTestMessage.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_MESSAGE_RECEIVED_DATE = "EXTRA_MESSAGE_RECEIVED_DATE";

    public DownstreamMessageService() {
        super(DownstreamMessageService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Message downstreamMessage = null;
        try {
            downstreamMessage = (Message) intent.getSerializableExtra(EXTRA_MESSAGE);

            // An intent without the message extra is dropped without logging.
            if (downstreamMessage == null) return;

            // não processa a mensagem fora de uma sessão autenticada, a menos que seja a mensagem
            // de retorno do downstream test ou do próprio login
            if (!TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess()
                && !(downstreamMessage instanceof LoginResponseMessage)
                && !(downstreamMessage instanceof DownstreamTestMessage)) {
                Log.d(TAG, "aplicação não autenticada; ignorando mensagem de tipo " + downstreamMessage.getClass().getSimpleName());
                return;
            }

            // não permite o processamento de uma mensagem já processada
            if (isAlreadyProcessed(downstreamMessage)) {
                Log.d(TAG, "mensagem já processada, ignorando; " + createMessageLogId(downstreamMessage));
                return;
            } else {
                Log.d(TAG, "processando mensagem; " + createMessageLogId(downstreamMessage));
                // The id is marked before the ACK is sent and before the action runs. A later
                // delivery of the same id within the hour is therefore skipped, unless
                // setUnprocessed removes the mark because no action ran or it failed.
                setProcessed(downstreamMessage);
                Log.d(TAG, "mensagem marcada como processada; " + createMessageLogId(downstreamMessage));
            }

            // envia ACK após marcar mensagem como processada
            // StatusMessage e DownstreamTestMessage não recebem ACK
            if (!(downstreamMessage instanceof StatusMessage) &&
                !(downstreamMessage instanceof DownstreamTestMessage)) {
                // registra o envio do ACK no log do job
                if (downstreamMessage instanceof JobMessage) {
                    JobLog.create((JobMessage) downstreamMessage, "enviando ACK");
                }

                // The ACK is handed to UpstreamMessageService as a separate service start, so this
                // method does not wait for it to be sent.
                MessageBuilder messageBuilder = new MessageBuilder(DownstreamMessageService.this);
                Message acknowledgeMessage = messageBuilder.createAcknowledgeMessage(downstreamMessage);
                Intent upstreamMessageServiceIntent = UpstreamMessageService.intent(acknowledgeMessage, DownstreamMessageService.this);
                startService(upstreamMessageServiceIntent);
            }

            // A non-empty origin id means the message answers one sent earlier. Messages without
            // one go straight to processMessage.
            String originMessageId = downstreamMessage.getHeader().getMessageOriginId();
            if (StringUtil.isNullOrEmpty(originMessageId)) {
                processMessage(downstreamMessage);
            } else {
                if (downstreamMessage instanceof DownstreamTestMessage) {
                    // This date was stamped by intent() when the message was queued, so the time
                    // spent waiting in this service's queue is counted in the measured round trip.
                    Date downstreamMessageReceivedDate =
                        (Date) intent.getSerializableExtra(EXTRA_MESSAGE_RECEIVED_DATE);

                    DownstreamMessageTestService.processReturnMessage((DownstreamTestMessage)downstreamMessage,
                        downstreamMessageReceivedDate);
                } else {
                    // The stored job is looked up by the origin id. When none matches, the reply
                    // is handled as an ordinary message by processMessage below.
                    MessageJob messageJob = new MessageJobService().retrieve(originMessageId);
                    if (messageJob != null) {
                        // A reply whose body is not a ResponseMessageBody leaves the job untouched
                        // and is not passed to processMessage either.
                        if (downstreamMessage.getBody() instanceof ResponseMessageBody) {
                            MessageJobStatus messageJobStatus;
                            MessageJobResult.Status messageJobResultStatus;
                            // A successful response gives SUCCESS for both job status and result.
                            // Otherwise the job is FAIL with a RESPONSE_FAIL result. In both cases
                            // the reply itself is kept as the result payload.
                            if (((ResponseMessageBody)downstreamMessage.getBody()).isSuccess()) {
                                messageJobStatus = MessageJobStatus.SUCCESS;
                                messageJobResultStatus = MessageJobResult.Status.SUCCESS;
                            } else {
                                messageJobStatus = MessageJobStatus.FAIL;
                                messageJobResultStatus = MessageJobResult.Status.RESPONSE_FAIL;
                            }
                            messageJob.setStatus(messageJobStatus);
                            messageJob.setResult(new MessageJobResult<>(messageJobResultStatus,
                                downstreamMessage));
                            // The job is persisted with its final status and result before
                            // finish() and before the MessageJobReceiver broadcast.
                            new MessageJobService().persist(messageJob);
                            messageJob.finish();
                            sendBroadcast(MessageJobReceiver.intent(messageJob));
                        }
                    } else {
                        processMessage(downstreamMessage);
                    }
                }
            }

        } catch (Exception e) {
            // Serializing to JSON has its own guard. If Gson cannot serialize the message, the
            // original error is still logged and reported, with an empty message string.
            String messageStr = "";
            try {
                if (downstreamMessage != null) messageStr = new Gson().toJson(downstreamMessage);
            } catch (Exception ignore) { }

            Log.e(TAG, "erro ao receber mensagem; mensagem: " + messageStr, e);
            TaxifoneDriverApplication.acraHandleException(
                new Exception("erro ao receber mensagem; mensagem: " + messageStr, e));
        }
    }

    private void processMessage(Message downstreamMessage) {
        // A null action means the factory has no handler for this message type.
        MessageAction messageAction = MessageActionFactory.create(downstreamMessage);

        try {
            if (messageAction != null) {
                Log.d(TAG, "executando MessageAction: " + messageAction.getClass().getSimpleName()
                    + "; " + createMessageLogId(downstreamMessage));

                messageAction.execute(downstreamMessage, DownstreamMessageService.this);

                Log.d(TAG, "MessageAction executada com sucesso: "
                    + messageAction.getClass().getSimpleName() + "; "
                    + createMessageLogId(downstreamMessage));
            } else {
                Log.d(TAG, "nenhuma MessageAction encontrada para mensagem; "
                    +createMessageLogId(downstreamMessage));
                // Unmarking lets a later resend of the same id be processed instead of being
                // dropped as a duplicate.
                setUnprocessed(downstreamMessage);
            }
        } catch (Exception e) {
            Log.e(TAG, "erro ao executar MessageAction; "
                + messageAction.getClass().getSimpleName() + "; "
                + createMessageLogId(downstreamMessage), e);

            TaxifoneDriverApplication.acraHandleException(new Exception("erro ao processar mensagem", e));
            // A failed action also unmarks the id, so a resend gets another attempt.
            setUnprocessed(downstreamMessage);
        }

    }

    /**
     * Builds the intent that starts this service. Only test messages get a received timestamp, and
     * it is taken here, at queue time.
     */
    public static Intent intent(Message downstreamMessage, Context context) {
        Intent intent = new Intent(context, DownstreamMessageService.class);
        intent.putExtra(EXTRA_MESSAGE, downstreamMessage);

        if (downstreamMessage instanceof DownstreamTestMessage) {
            intent.putExtra(EXTRA_MESSAGE_RECEIVED_DATE, new Date());
        }
        return intent;
    }

    // ------------------------------------------------------------------------
    // processedMessageIdAndTimeMap

    public static Map<String, Long> processedMessageIdAndTimeMap =
        new ConcurrentHashMap<String, Long>();

    /**
     * Drops entries stored at least one hour ago; the cutoff is 60 * 60 * 1000 = 3,600,000 ms. For
     * example, with now = 5,000,000, any id stored at or before 1,400,000 is removed. Keys are
     * collected first and removed in a second loop.
     */
    private static void removeOldProcessedMessages(long now) {
        List<String> lostIds = new ArrayList<String>();
        long minTime = now - 60 * 60 * 1000;
        for(Map.Entry<String, Long> entry : processedMessageIdAndTimeMap.entrySet()) {
            if (entry.getValue() <= minTime) lostIds.add(entry.getKey());
        }
        for(String id : lostIds) {
            processedMessageIdAndTimeMap.remove(id);
        }
    }

    /**
     * Expired ids are pruned only here, when a new id is marked. The same now value serves as both
     * the pruning cutoff base and the stored time.
     */
    public static void setProcessed(Message downstreamMessage) {
        long now = new Date().getTime();
        removeOldProcessedMessages(now);
        String messageId = downstreamMessage.getHeader().getMessageId();
        processedMessageIdAndTimeMap.put(messageId, now);
    }

    /**
     * Removing an id that is not in the map has no effect.
     */
    public static void setUnprocessed(Message downstreamMessage) {
        String messageId = downstreamMessage.getHeader().getMessageId();
        processedMessageIdAndTimeMap.remove(messageId);
    }

    /**
     * The stored time is ignored here, so an id older than one hour still counts as processed
     * until the next setProcessed prunes it.
     */
    public static boolean isAlreadyProcessed(Message downstreamMessage) {
        String messageId = downstreamMessage.getHeader().getMessageId();
        return processedMessageIdAndTimeMap.containsKey(messageId);
    }

    /**
     * Produces log text such as "messageId: <id>; messageType: JobMessage".
     */
    private String createMessageLogId(Message downstreamMessage) {
        return String.format("messageId: %s; messageType: %s",
            downstreamMessage.getHeader().getMessageId(),
            downstreamMessage.getClass().getSimpleName());
    }
}
