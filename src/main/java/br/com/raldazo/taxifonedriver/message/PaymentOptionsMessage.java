/*
 * Carries payment options for a transaction. The optional constructor only sets the body's type,
 * and every other public field of Body starts null. Body defines two Portuguese text constants for
 * the type field.
 */
package br.com.raldazo.taxifonedriver.message;

import java.util.List;

/**
 * The body is created with the message, so getBody is non-null unless setBody passes null.
 */
public class PaymentOptionsMessage extends Message<PaymentOptionsMessage.Body> {

    public static final String TYPE = "PaymentOptionsMessage";

    private Body body = new Body();

    public PaymentOptionsMessage() {}

    public PaymentOptionsMessage(String type) {
        this.body.type = type;
    }

    public static class Body extends ResponseMessageBody {
        public static final String TYPE_CHECKOUT = "caixa";
        public static final String TYPE_MY_ACCOUNT = "minha conta";

        public Boolean askKm;
        public String type;
        public Integer lastKm;
        public Integer currentKm;
        public Long transactionId;
        public String html;

        public List<String> options;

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
