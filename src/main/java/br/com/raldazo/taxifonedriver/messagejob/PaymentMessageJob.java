package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.message.PaymentMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;

/**
 * Pays the chosen option with a stored card. MessageJobService does not restore this type.
 */
public class PaymentMessageJob extends MessageJob<PaymentMessage> {

    /**
     * Only start() reads these, so the card data stays out of the stored job.
     */
    private transient Long transactionId;
    private transient String option;
    private transient CreditCardValues creditCard;

    public PaymentMessageJob(Long transactionId, String option, CreditCardValues creditCard) {
        this.transactionId = transactionId;
        this.option = option;
        this.creditCard = creditCard;
    }

    @Override
    public void start() {
        message = MessageBuilder.create().createPaymentMessage(transactionId, option, creditCard);
    }
}
