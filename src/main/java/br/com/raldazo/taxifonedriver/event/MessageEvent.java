package br.com.raldazo.taxifonedriver.event;

import br.com.raldazo.taxifonedriver.message.Message;

/**
 * A downstream message handed to the screens on the EventBus; MessageAwareActivity passes it to
 * onMessage.
 */
public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
