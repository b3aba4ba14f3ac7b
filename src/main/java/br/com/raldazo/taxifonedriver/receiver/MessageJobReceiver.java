package br.com.raldazo.taxifonedriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.raldazo.taxifonedriver.messagejob.MessageJob;

/**
 * Receives a finished MessageJob, broadcast by DownstreamMessageService when its reply arrives and
 * by UpstreamMessageService when its request fails.
 */
public abstract class MessageJobReceiver extends BroadcastReceiver {

    public static final String NAME = MessageJobReceiver.class.getName();

    private static final String EXTRA_MESSAGE_JOB = "EXTRA_MESSAGE_JOB";

    public static Intent intent(MessageJob messageJob) {
        Intent intent = new Intent(NAME);
        intent.putExtra(EXTRA_MESSAGE_JOB, messageJob);
        return intent;
    }

    public static IntentFilter intentFilter() {
        return new IntentFilter(NAME);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceive((MessageJob) intent.getSerializableExtra(EXTRA_MESSAGE_JOB));
    }

    /**
     * The job may be null when the intent carried none.
     */
    public abstract void onReceive(MessageJob messageJob);
}
