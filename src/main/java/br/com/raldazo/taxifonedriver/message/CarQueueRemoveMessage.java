/*
 * Message asking to remove a car from a queue, holding the car and queue strings in a body that
 * exists from construction.
 */
package br.com.raldazo.taxifonedriver.message;

public class CarQueueRemoveMessage extends Message<CarQueueRemoveMessage.Body> {

    public static final String TYPE = CarQueueRemoveMessage.class.getSimpleName();

    private Body body = new Body();

    public static class Body extends MessageBody {
        private String car;
        private String queue;

        public String getCar() {
            return car;
        }

        public void setCar(String car) {
            this.car = car;
        }

        public String getQueue() {
            return queue;
        }

        public void setQueue(String queue) {
            this.queue = queue;
        }
    }

    /**
     * Leaves car and queue null, so the body must be filled through its setters or replaced by
     * setBody before use.
     */
    public CarQueueRemoveMessage() {

    }

    /**
     * Chains to the no-argument constructor and then writes the body fields directly, which the
     * nested class's private fields allow from the enclosing class.
     */
    public CarQueueRemoveMessage(String car, String queue) {
        this();
        body.car = car;
        body.queue = queue;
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
