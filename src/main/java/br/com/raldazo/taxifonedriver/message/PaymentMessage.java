/*
 * Carries a card payment request and its result for one transaction. The full constructor copies
 * each card field out of a CreditCardValues into the public fields of Body, while the empty
 * constructor leaves a fresh Body with every field null. Body also carries message and success
 * fields, which the constructor never sets.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.entity.CreditCardValues;

public class PaymentMessage extends Message<PaymentMessage.Body> {

    public static final String TYPE = "PaymentMessage";

    private Body body = new Body();

    public PaymentMessage() {

    }

    /**
     * values must not be null, since each of its getters is called directly; message and success
     * stay null.
     */
    public PaymentMessage(Long transactionId, String option, CreditCardValues values) {
        this.body.transactionId = transactionId;
        this.body.option = option;
        this.body.ccNumber = values.getNumber();
        this.body.ccBrand = values.getNetwork();
        this.body.ccHolder = values.getHolderName();
        this.body.ccHolderCpf = values.getHolderCpf();
        this.body.ccExpiration = values.getExpirationDate();
        this.body.ccCode = values.getSecurityCode();
    }

    public static class Body extends ResponseMessageBody {

        public Long transactionId;

        public String option;

        public String ccNumber;
        public String ccBrand;
        public String ccHolder;
        public String ccHolderCpf;
        public String ccExpiration;
        public String ccCode;

        public String message;
        public Boolean success;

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
