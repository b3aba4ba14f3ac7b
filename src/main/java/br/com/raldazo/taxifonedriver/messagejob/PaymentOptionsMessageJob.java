package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.message.PaymentOptionsMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;

/**
 * Asks for the payment options of "caixa" or "minha conta", with the current km when the server
 * asked for it.
 */
public class PaymentOptionsMessageJob extends MessageJob<PaymentOptionsMessage> {

    private String type;
    private Integer currentKm;

    public PaymentOptionsMessageJob(String type, Integer currentKm) {
        this.type = type;
        this.currentKm = currentKm;
    }

    @Override
    public void start() {
        message = MessageBuilder.create().createPaymentOptionsMessage(type, currentKm);
    }
}
