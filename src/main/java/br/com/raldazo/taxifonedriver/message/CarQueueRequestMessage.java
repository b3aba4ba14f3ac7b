/*
 * Message with an empty body, so only its type, the simple class name, tells the receiver what is
 * being asked.
 */
package br.com.raldazo.taxifonedriver.message;

public class CarQueueRequestMessage extends Message<CarQueueRequestMessage.RequestCarQueueMessageBody> {

    public static final String TYPE = CarQueueRequestMessage.class.getSimpleName();

    private RequestCarQueueMessageBody body = new RequestCarQueueMessageBody();

    /**
     * Has no fields; it exists only to give the message a concrete body type.
     */
    public static class RequestCarQueueMessageBody extends MessageBody {
    }

    public CarQueueRequestMessage() {
    }

    @Override
    public RequestCarQueueMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(RequestCarQueueMessageBody body) {
        this.body = body;
    }

}
