/*
 * Applies a server job-update message to the locally stored Job that has the message's qru, and
 * drops the message when no such job exists. A message whose header carries an origin id is
 * treated as a reply: a reply with success false is only forwarded to the foreground UI, and any
 * other reply stores the new status and voucher. Every other message is a pushed change. For
 * those, each non-null body field is copied onto the job, passengers are edited, and then the code
 * either records the finish, or saves and alerts for a job that was in progress, or does not save
 * the job. Successful replies and all pushes end by recalculating the location sending interval.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;
import android.util.Log;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage.JobUpdateMessageBody;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.DoubleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OnJobUpdateMessageAction implements MessageAction {

    private static final String TAG = OnJobUpdateMessageAction.class.getSimpleName();

    @Override
    public void execute(final Message message, final Context context) {
        final JobUpdateMessage msg = (JobUpdateMessage)message;

        // A null result means the job is unknown on this device, and the whole message is ignored.
        final Job job = Job.findByQru(msg.getBody().getQru());

        if(job != null) {

            final NotificationService notificationService = new NotificationService(context);
            // The job notification is hidden for every update of a known job, before deciding whether
            // the update is a response or a push.
            notificationService.hideNotification(NotificationService.NOTIFICATION_ID_JOB);

            if(isResponseMessage(message)) {

                processResponseMessage(msg, job, context);

            } else {
                processMessage(msg, job, context);
            }
        }
    }

    /**
     * Any non-null, non-empty origin id in the header marks the message as a reply to something
     * this device sent.
     */
    private boolean isResponseMessage(Message message) {
        return !StringUtil.isNullOrEmpty(message.getHeader().getMessageOriginId());
    }

    private void processResponseMessage(final JobUpdateMessage message, final Job job, final Context context) {

        final JobUpdateMessageBody body = message.getBody();

        // The km total is set before the success check, but it reaches storage only through the
        // save in the success branch.
        if(body.getKmTotal() != null) {
            job.setKmTotal(body.getKmTotal());
        }

        final Boolean success = message.getBody().getSuccess();
        // Only an explicit false counts as failure; a missing success flag is handled the same as
        // true.
        if(success != null && !success) {
            if(TaxifoneDriverApplication.isInForeground()) {
                EventBus.getDefault().post(new MessageEvent(message));
            }

        } else {
            // The body status is stored, with the job's current status as the fallback value.
            job.setStatus(StringUtil.valueOrElse(body.getStatus(), job.getStatus()));

            if(body.getVoucher() != null) {
                job.setVoucher(body.getVoucher());
            }

            job.save();

            // The interval is recalculated once the new status has been saved.
            TaxifoneLocationService.adjustLocationSendingInterval(context);

            if(TaxifoneDriverApplication.isInForeground()) {
                EventBus.getDefault().post(new MessageEvent(message));
            }
        }
    }

    private void processMessage(final JobUpdateMessage message, Job job, final Context context) {

        final JobUpdateMessageBody body = message.getBody();

        // This is read before the status is overwritten below, so it reflects whether the job was
        // in progress before this update.
        final boolean jobIsSaved = job.isInProgress();
        // This is kept so the finish announcement below fires only on the change into
        // "Finalizada", not on repeated finish updates.
        final String oldStatus = job.getStatus();

        final String newStatus = StringUtil.valueOrElse(body.getStatus(), job.getStatus());

        // update job status
        job.setStatus(newStatus);

        // This collects the texts from the payment, destination and fixed-price changes with no
        // separator. For example, a new payment type plus a fixed price gives "Forma de pagamento
        // da corrida 42 alterada!Valor da corrida foi alterado!". The text is shown only in the
        // in-progress, non-cancelled branch.
        final StringBuilder updateMessage = new StringBuilder();

        changePaymentType(job, body, updateMessage);

        // This saves the first passenger right away, so a destination change is stored even when
        // the job itself is not saved later.
        changeDestination(job, body, updateMessage);

        // For each of these flags, a null in the body means "unchanged".
        if(body.getAskReStart() != null) {
            job.setAskReStart(body.getAskReStart());
        }

        if(body.getAskReFinish() != null) {
            job.setAskReFinish(body.getAskReFinish());
        }

        if(body.getAskPwdStart() != null) {
            job.setAskPwdStart(body.getAskPwdStart());
        }

        if(body.getAskPwdFinish() != null) {
            job.setAskPwdFinish(body.getAskPwdFinish());
        }

        if(body.getVoucher() != null) {
            job.setVoucher(body.getVoucher());
        }

        if(body.getObservation() != null) {
            job.setObservation(body.getObservation());
        }

        // A fixed price both switches the job to fixed pricing and replaces its price.
        if(body.getFixedPrice() != null) {
            job.setFixedPrice(true);
            job.setPrice(body.getFixedPrice());
            updateMessage.append("Valor da corrida foi alterado!");
        }

        if(body.getKmTotal() != null) {
            job.setKmTotal(body.getKmTotal());
        }

        //remove passenger
        if(body.getRemovePassenger() != null) {
            final List<JobPassenger> jobPassengerList = JobPassenger.findAllByQruOrderByPassengerId(job.getQru());
            // The position is 1-based into the list ordered by passenger id. A value of 2 deletes
            // element index 1, and a position larger than the list size skips the removal.
            final int removePassengerPosition = body.getRemovePassenger();
            if(removePassengerPosition <= jobPassengerList.size()) {
                final JobPassenger jobPassengerToRemove = jobPassengerList.get(removePassengerPosition - 1);
                jobPassengerToRemove.delete();
            }
        }

        //add passenger
        if(body.getAddPassenger() != null) {
            final List<JobPassenger> jobPassengerList = JobPassenger.findAllByQruOrderByPassengerId(job.getQru());
            // A passenger is added only when the job already has between one and three passengers,
            // which caps the list at four.
            if(!jobPassengerList.isEmpty()) {
                if(jobPassengerList.size() < 4) {
                    JobPassenger jobPassengerToAdd = new JobPassenger();
                    jobPassengerToAdd.setQru(job.getQru());
                    JobPassenger.copyPassengerDataFromJobMessagePassenger(body.getAddPassenger(), jobPassengerToAdd);
                    if(jobPassengerList.isEmpty()) {
                        jobPassengerToAdd.setPassengerId("1");
                    } else {
                        try {
                            // The new id is the last listed id plus one. For example, ids "1" and
                            // "2" give "3". A non-numeric id is logged and falls back to "1".
                            jobPassengerToAdd.setPassengerId(String.valueOf(Integer.valueOf(jobPassengerList.get(jobPassengerList.size() - 1).getPassengerId()) + 1));
                        } catch (Exception e) {
                            Log.e(TAG, "erro inesperado", e);
                            jobPassengerToAdd.setPassengerId("1");
                        }
                    }
                    jobPassengerToAdd.save();
                }
            }
        }

        // In this branch the job is saved whatever its earlier progress state was.
        if(newStatus.equalsIgnoreCase("Finalizada")) {

            final Double price = body.getPrice();
            if(price != null) {
                job.setPrice(price);
            }

            final Double totalPrice = body.getTotalPrice();
            if(totalPrice != null) {
                job.setTotalPrice(totalPrice);
            }

            // The finish time is set only once, from the server date kept in Preferences.
            if(job.getFinishedAt() == null) {
                job.setFinishedAt(Preferences.getInstance(context).getServerDate());
            }

            job.save();

            final String currentJobQru = Preferences.getInstance(context).getCurrentJobQru();
            // The message is shown only when this is the driver's current job and the job was not
            // already finished.
            if(job.getQru().equals(currentJobQru) && !oldStatus.equalsIgnoreCase("Finalizada")) {
                context.startActivity(HomeActivity.showMessageIntent(StringUtil.notEmptyOrElse(body.getMessage(), "Corrida " + job.getQru() + " finalizada!"), R.raw.beep_cash_register, context));
            }

        } else if(jobIsSaved) {

            job.save();

            if(newStatus.equalsIgnoreCase("Cancelada")) {
                DeviceUtil.vibrate(context);
                SoundService.play(R.raw.corrida_cancelada_wave, context);

                context.startActivity(HomeActivity.showJobIntent(job.getQru(), context));

            } else {
                final String updateText = updateMessage.toString();
                // When no tracked field changed, a generic text is shown instead.
                final String showUpdateMsg = (updateText.isEmpty()) ? "Corrida alterada." : updateText;
                context.startActivity(HomeActivity.showJobWithMessageIntent(job.getQru(), showUpdateMsg, R.raw.beep, context));
            }
        }

        TaxifoneLocationService.adjustLocationSendingInterval(context);
    }

    /**
     * Any one of the four payment fields marks the job as changed and appends a single message.
     * The payment type is skipped when it is empty, but card number and code are applied for any
     * non-null value, including an empty one.
     */
    private void changePaymentType(Job job, JobUpdateMessageBody body, StringBuilder updateMessage) {
        boolean changed = false;

        final String paymentType = body.getPaymentType();
        if(StringUtil.isNullOrEmpty(paymentType) == false) {
            job.setPaymentType(paymentType);
            changed = true;
        }

        final String ccNumber = body.getCcNumber();
        if(ccNumber != null) {
            job.setCcNumber(ccNumber);
            changed = true;
        }

        final String ccCode = body.getCcCode();
        if(ccCode != null) {
            job.setCcCode(ccCode);
            changed = true;
        }

        final Boolean ccAtive = body.getCcAtive();
        if(ccAtive != null) {
            job.setCcAtive(ccAtive);
            changed = true;
        }

        if(changed) {
            updateMessage.append("Forma de pagamento da corrida ");
            updateMessage.append(job.getQru());
            updateMessage.append(" alterada!");
        }
    }

    /**
     * Only the first passenger, the one with the lowest passenger id, receives the destination.
     * When the job has no passengers, nothing is changed or appended.
     */
    private void changeDestination(Job job, JobUpdateMessageBody body, StringBuilder updateMessage) {
        boolean changed = false;

        final List<JobPassenger> jobPassengerList = JobPassenger.findAllByQruOrderByPassengerId(job.getQru());
        JobPassenger jobPassenger = null;
        if((jobPassengerList != null) && (jobPassengerList.size() > 0)) {
            jobPassenger = jobPassengerList.get(0);
        }

        if(jobPassenger != null) {

            final String addressDestination = body.getAddressDestination();
            if(!StringUtil.isNullOrEmpty(addressDestination)) {
                jobPassenger.setAddressDestination(addressDestination);
                changed = true;
            }

            final String latitudeDestination = body.getLatitudeDestination();
            if(!StringUtil.isNullOrEmpty(latitudeDestination)) {
                jobPassenger.setLatitudeDestination(DoubleUtil.toDouble(latitudeDestination, null));
                changed = true;
            }

            final String longitudeDestination = body.getLongitudeDestination();
            if(!StringUtil.isNullOrEmpty(longitudeDestination)) {
                jobPassenger.setLongitudeDestination(DoubleUtil.toDouble(longitudeDestination, null));
                changed = true;
            }

            if(changed) {
                updateMessage.append("Destino da corrida ");
                updateMessage.append(job.getQru());
                updateMessage.append(" alterado!");
            }

            // The passenger is saved even when no destination field was present.
            jobPassenger.save();
        }
    }

}
