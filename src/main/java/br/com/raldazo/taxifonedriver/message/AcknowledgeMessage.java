package br.com.raldazo.taxifonedriver.message;

/**
 * Confirms receipt of a downstream message; the header's origin id names it. The body is empty.
 */
public class AcknowledgeMessage extends Message<AcknowledgeMessage.AcknowledgeMessageBody> {

    private AcknowledgeMessageBody body = new AcknowledgeMessageBody();

    public static class AcknowledgeMessageBody extends MessageBody {
    }

    public AcknowledgeMessage() {
    }

    @Override
    public AcknowledgeMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(AcknowledgeMessageBody body) {
        this.body = body;
    }

}
