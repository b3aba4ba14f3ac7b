/*
 * Handles a driver status message from the server. The message is always recorded as the last
 * status message. A valid status is applied through TaxifoneDriverStatus.change, the queue
 * position is stored, two EventBus events are published and the location interval is recalculated.
 * An unknown status only produces a toast.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.event.StatusChangeEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import org.greenrobot.eventbus.EventBus;

public class OnStatusMessageAction implements MessageAction {

    @Override
    public void execute(final Message message, final Context context) {
        final StatusMessage statusMessage = (StatusMessage)message;

        // This is recorded before validation, so even an unknown status becomes the last message.
        StatusMessage.setLastOne(statusMessage);

        final String status = statusMessage.getBody().getStatus();

        if(TaxifoneDriverStatus.isValid(status)) {
            String qru = null;
            // Only "EM CORRIDA" takes a qru from the body; for every other status the qru passed
            // to change stays null.
            if(status.equals("EM CORRIDA")) {
                qru = statusMessage.getBody().getQru();
                final Job job = Job.findByQru(qru);
                // The job is requested from the server when it is missing locally or stored as
                // "Rejeitada". The status change still goes ahead with that qru.
                if((job == null) || (job.getStatus().equals("Rejeitada"))) {
                    // requests the active job from the server
                    UpstreamMessageService.send(new MessageBuilder(context).createRequestJobMessage(), context);
                }
            }

            // Debuggable builds overwrite the description with a fixed text before it reaches
            // change and both events.
            if(TaxifoneDriverApplication.getInstance().isDebuggable()) {
                statusMessage.getBody().setDescription("PA Pra\u00e7a da S\u00e9");
            }

            TaxifoneDriverStatus.change(status, statusMessage.getBody().getDescription(), qru, context);

            // The queue position is kept only for statuses starting with "NO PA". For any other
            // status, or for an empty position, null is stored, which clears the previous value.
            final String driverPositionInQueue = (status.startsWith("NO PA")) ? StringUtil.notEmptyOrElse(statusMessage.getBody().getPosition(), null) : null;
            Preferences.getInstance(context).setDriverPositionInQueue(driverPositionInQueue);

            EventBus.getDefault().post(new MessageEvent(statusMessage));
            EventBus.getDefault().post(new StatusChangeEvent(status, statusMessage.getBody().getDescription()));

            // Debuggable builds skip the interval recalculation.
            if(!TaxifoneDriverApplication.getInstance().isDebuggable()) {
                TaxifoneLocationService.adjustLocationSendingInterval(context);
            }

        } else {
            Toast.makeText(context, "Ignorando status desconhecido: " + status, Toast.LENGTH_LONG).show();
        }
    }

}
