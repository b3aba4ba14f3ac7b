package br.com.raldazo.taxifonedriver.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Car-queue data pushed by the server, the answer to CarQueueRequestMessage: the queue's name and
 * its cars in queue order.
 */
public class CarQueueMessage extends Message<CarQueueMessage.Body> {

    public static final String TYPE = CarQueueMessage.class.getSimpleName();

    private Body body = new Body();

    public static class Body extends MessageBody {
        private String name;
        private List<String> cars = new ArrayList<>();

        public String getName() {
            return name;
        }

        public List<String> getCars() {
            return cars;
        }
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
