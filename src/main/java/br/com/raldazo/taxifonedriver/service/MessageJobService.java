/*
 * Hands message jobs to UpstreamMessageService for sending and keeps them in MessageJobTracking
 * records as Gson JSON keyed by message id. postMessageJob stamps the job and starts the service,
 * and persist inserts or updates its record. retrieve reads the record back, and deserialize
 * rebuilds the concrete job class from the stored job type.
 */
package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.MessageJobTracking;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.messagejob.PaymentOptionsMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.ReportMessageJob;
import br.com.raldazo.taxifonedriver.util.GsonDateFormatAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class MessageJobService {

    private static final String TAG = MessageJobService.class.getSimpleName();

    /**
     * The message id from the message header, the start time and the NEW status are set before the
     * intent is built, so the service receives the job already stamped.
     */
    public void postMessageJob(MessageJob messageJob, Context context) {
        messageJob.start();
        messageJob.setMessageId(messageJob.getMessage().getHeader().getMessageId());
        messageJob.setStartDate(new Date());
        messageJob.setStatus(MessageJobStatus.NEW);

        Intent intent = new Intent(context, UpstreamMessageService.class);
        intent.putExtra(UpstreamMessageService.EXTRA_MESSAGE, messageJob.getMessage());
        intent.putExtra(UpstreamMessageService.EXTRA_MESSAGE_JOB, messageJob);
        context.startService(intent);
    }

    public void persist(MessageJob messageJob) {
        // Upsert by message id: the first save records start date and job type, and later saves
        // replace only status and serialized JSON.
        MessageJobTracking messageJobTracking = MessageJobTracking.findByMessageId(messageJob.getMessageId());
        if (messageJobTracking == null) {
            messageJobTracking = new MessageJobTracking();

            messageJobTracking.setMessageId(messageJob.getMessageId());
            messageJobTracking.setStartDate(messageJob.getStartDate());
            messageJobTracking.setJobType(messageJob.getJobType());
            messageJobTracking.setStatus(messageJob.getStatus());
            // The same Date adapter is registered in deserialize, so dates written here are read
            // back in the same format.
            messageJobTracking.setSerializedMessageJob(new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateFormatAdapter()).create()
                    .toJson(messageJob));
            messageJobTracking.save();

        } else {
            messageJobTracking.setStatus(messageJob.getStatus());
            messageJobTracking.setSerializedMessageJob(
                    new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateFormatAdapter()).create().toJson(messageJob));
            messageJobTracking.save();
        }
    }

    /**
     * Gives null both when no record has this id and when deserialize cannot rebuild the stored
     * job.
     */
    public MessageJob retrieve(String messageId) {
        MessageJobTracking messageJobTracking = MessageJobTracking.findByMessageId(messageId);
        if (messageJobTracking != null) {
            return deserialize(messageJobTracking.getJobType(), messageJobTracking.getSerializedMessageJob());
        }

        Log.d(TAG, "job não encontrado; messageId " + messageId);
        return null;
    }

    /**
     * Maps the stored job type to a class. The compared strings must match what getJobType
     * returned when persist saved the record; any other type, or a parse failure, gives null.
     */
    public MessageJob deserialize(String jobType, String serialized) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateFormatAdapter()).create();

        try {
            if ("LoginMessageJob".equals(jobType)) {
                return gson.fromJson(serialized, LoginMessageJob.class);

            } else if (ReportMessageJob.JOB_TYPE.equals(jobType)) {
                return gson.fromJson(serialized, ReportMessageJob.class);

            } else if ("PaymentOptionsMessageJob".equals(jobType)) {
                return gson.fromJson(serialized, PaymentOptionsMessageJob.class);
            }

        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
        }

        return null;
    }

}
