package br.com.raldazo.taxifonedriver.message;

/**
 * Car-queue data pushed by the server, the answer to CarQueueRequestMessage. Nothing in the app
 * reads its fields yet, so the body declares none.
 */
public class CarQueueMessage extends Message<CarQueueMessage.Body> {

    public static final String TYPE = CarQueueMessage.class.getSimpleName();

    private Body body = new Body();

    public static class Body extends MessageBody {
    }

    public CarQueueMessage() {
    }

    @Override
    public Body getBody() {
        return body;
    }

    @Override
    public void setBody(Body body) {
        this.body = body;
    }

}
