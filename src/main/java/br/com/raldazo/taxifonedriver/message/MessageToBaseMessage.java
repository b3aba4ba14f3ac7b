package br.com.raldazo.taxifonedriver.message;

/**
 * A message from the driver to the base: a code from the configured lists and an optional text.
 */
public class MessageToBaseMessage extends Message<MessageToBaseMessage.MessageToBaseMessageBody> {

    private MessageToBaseMessageBody body = new MessageToBaseMessageBody();

    public static class MessageToBaseMessageBody extends MessageBody {

        private String messageToBase;
        private String userMessage;

        public void setMessageToBase(String messageToBase) {
            this.messageToBase = messageToBase;
        }

        public void setUserMessage(String userMessage) {
            this.userMessage = userMessage;
        }
    }

    public MessageToBaseMessage() {
    }

    @Override
    public MessageToBaseMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(MessageToBaseMessageBody body) {
        this.body = body;
    }

}
