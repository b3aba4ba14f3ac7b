package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands the message to the open screens, which take it in MessageAwareActivity.onMessage.
 */
public class PostMessageEventAction implements MessageAction {

    @Override
    public void execute(final Message message, final Context context) {
        EventBus.getDefault().post(new MessageEvent(message));
    }

}
