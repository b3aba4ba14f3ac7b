/*
 * Turns a JobMessage into a stored Job with its JobPassenger rows, then opens the new-job screen.
 * The job is saved first, since passengers are linked to it by QRU. The old passengers for that
 * QRU are deleted before the new ones are saved. Most values are copied as they arrive; a few are
 * normalised: some null booleans become false, two numeric values are parsed with null as the
 * fallback, and show-destination-after-prev falls back to Preferences.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;
import android.content.Intent;

import br.com.raldazo.taxifonedriver.activity.NewJobGoogleMapActivity;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.message.JobMessage;
import br.com.raldazo.taxifonedriver.message.JobMessagePassenger;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.BooleanUtil;
import br.com.raldazo.taxifonedriver.util.DoubleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * Stores a job sent by the server, status "Recebida", with its passengers, and opens the new-job
 * screen, which loads it by QRU and rings until the driver answers.
 */
public class OnJobMessageAction implements MessageAction {

    @Override
    public void execute(final Message message, final Context context) {
        final JobMessage.JobMessageBody body = ((JobMessage) message).getBody();

        final Job job = new Job();
        job.setQru(body.getQru());
        job.setType(body.getType());
        // A new or resent job always starts at this status, whatever it was before.
        job.setStatus("Recebida");
        // The creation time is the device clock at receipt, not a time sent by the server.
        job.setCreatedAt(new Date());
        job.setQruMessage(body.getQruMessage());
        job.setTitle(body.getTitle());
        job.setClient(body.getClient());
        job.setObservation(body.getObservation());
        job.setPaymentType(body.getPaymentType());
        job.setCcNumber(body.getCcNumber());
        job.setCcCode(body.getCcCode());
        job.setCcCodeName(body.getCcCodeName());
        // Keeps three states: null when the server sent nothing, otherwise the converted value
        // with false as the fallback.
        job.setCcAtive(body.getCcAtive() == null ? null : BooleanUtil.toBoolean(body.getCcAtive(), false));
        // Converted to a Double, with null passed as the fallback; the percent below is handled
        // the same way.
        job.setDiscountValue(DoubleUtil.toDouble(body.getDiscountValue(), null));
        job.setDiscountPercent(DoubleUtil.toDouble(body.getDiscountPercent(), null));
        job.setVoucher(body.getVoucher());
        job.setScanVoucher(body.isScanVoucher());
        job.setPaymentField1(body.getPaymentField1());
        job.setPaymentField2(body.getPaymentField2());
        job.setPaymentField3(body.getPaymentField3());
        job.setMinPrice(body.getMinPrice());
        job.setMinPriceWithDiscount(body.getMinPriceWithDiscount());
        job.setPricePerKm(body.getPricePerKm());
        // A fixed price also switches the job to fixed pricing, as in a job update.
        if (body.getFixedPrice() != null) {
            job.setFixedPrice(true);
            job.setPrice(body.getFixedPrice());
        }
        job.setBlockEditCost(body.isBlockEditCost());
        job.setAskReStart(body.isAskReStart());
        job.setAskPwdStart(body.isAskPwdStart());
        job.setAskReFinish(body.isAskReFinish());
        job.setAskPwdFinish(body.isAskPwdFinish());
        job.setAskKmStart(body.isAskKmStart());
        job.setAskKmFinish(body.isAskKmFinish());
        // Boolean.TRUE.equals maps a missing value to false; the two flags set with it further
        // down work the same way.
        job.setKmHasDecimals(Boolean.TRUE.equals(body.isKmHasDecimals()));
        job.setAskForecast(body.isAskForecast());
        job.setAskDriverRating(body.isAskDriverRating());
        job.setFlagTaximeterActive(body.isFlagTaximeterActive());
        job.setShowJobTaximeter(body.isShowJobTaximeter());
        job.setShowPaymentOnJobOffer(body.isShowPaymentOnJobOffer());
        job.setShowDestination(body.getShowDestination());
        // Without a value of its own the job follows the configured one.
        job.setShowDestinationAfterPrev(body.getShowDestinationAfterPrev() != null
                ? body.getShowDestinationAfterPrev()
                : Preferences.getInstance(context).getBoolean(Preferences.PREF_SHOW_DESTINATION_AFTER_PREV, false));
        job.setShowNotRate(Boolean.TRUE.equals(body.getShowNotRate()));
        job.setShowFinishPrice(Boolean.TRUE.equals(body.getShowFinishPrice()));
        job.setEtaLabel(body.getLabelETA());
        job.setNavigateOriginType(body.getNavigateOriginType());
        job.setNavigateDestType(body.getNavigateDestType());
        // Saved before the passengers, so the QRU they carry points at a stored job.
        job.save();

        // A job sent again replaces its passengers.
        for (JobPassenger oldPassenger : JobPassenger.findAllByQruOrderByPassengerId(job.getQru())) {
            oldPassenger.delete();
        }
        final List<JobMessagePassenger> passengers = body.getPassengers();
        // With no passenger list the job ends up with none, since the old passengers are already
        // deleted.
        if (passengers != null) {
            for (int i = 0; i < passengers.size(); i++) {
                final JobMessagePassenger jobMessagePassenger = passengers.get(i);
                final JobPassenger jobPassenger = new JobPassenger();
                JobPassenger.copyPassengerDataFromJobMessagePassenger(jobMessagePassenger, jobPassenger);
                // Set after the copy, so the job's QRU wins over anything the copy wrote.
                jobPassenger.setQru(job.getQru());
                // Ids "1", "2"... in list order when the server sends none.
                jobPassenger.setPassengerId(StringUtil.notEmptyOrElse(jobMessagePassenger.getPassengerId(), String.valueOf(i + 1)));
                jobPassenger.save();
            }
        }

        // The screen loads the job by QRU, which is why the job and its passengers are saved
        // first.
        final Intent intent = NewJobGoogleMapActivity.intent(job.getQru(), body.isShowMap(), context);
        // Needed because the context here need not be an Activity, and Android requires a new task
        // to start an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
