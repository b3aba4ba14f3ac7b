/*
 * Keeps the latest pending-job list from the server in a static field shared across the process,
 * and reposts each message on EventBus. A beep is played when the list size changes, provided no
 * new-job offer is on screen and the beep preference is on. Other code reads the list through
 * getPendencies and resets it through clearPendencies, which also broadcasts PENDENCIES_CLEARED.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.activity.NewJobGoogleMapActivity;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage.Pendency;
import br.com.raldazo.taxifonedriver.receiver.ProgressReceiver;
import br.com.raldazo.taxifonedriver.service.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OnPendenciesMessageAction implements MessageAction {

    public static final String PENDENCIES_CLEARED = "PENDENCIES_CLEARED";

    /**
     * Each message replaces this reference with the incoming list; lists are not merged.
     */
    private static List<Pendency> pendencies = new ArrayList<>();

    @Override
    public void execute(final Message message, final Context context) {

        final PendenciesMessage msg = (PendenciesMessage)message;

        final List<Pendency> newPendencies = msg.getBody().getJobList();

        // The beep depends on a size change. A change from 2 to 2 jobs with different entries is
        // silent, and so is a change from 3 jobs to none, since the new list must be non-empty.
        if(newPendencies.size() != 0 && (pendencies.size() != newPendencies.size()) && !HomeActivity.isOfferingNewJob() && !NewJobGoogleMapActivity.isOfferingNewJob() && Preferences.getInstance(context).isPlayPendencyBeep()) {
            SoundService.play(R.raw.beep3, context);
        }

        // The assignment comes after the comparison, because the comparison needs the previous
        // size.
        pendencies = newPendencies;

        EventBus.getDefault().post(new MessageEvent(message));

    }

    public static List<Pendency> getPendencies() {
        // The empty list returned for null is not stored.
        return pendencies == null ? new ArrayList<Pendency>() : pendencies;
    }


    public static void clearPendencies(Context context) {
        pendencies = new ArrayList<>();

        context.sendBroadcast(ProgressReceiver.intent(PENDENCIES_CLEARED, "", null));
    }

}
