package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.message.PaymentMessage;

/**
 * The job whose result PaymentActivity.onReceiveMessageJob reads. Nothing creates one: the app
 * posts the payment as a plain PaymentMessage and takes the reply in onMessage.
 */
public abstract class PaymentMessageJob extends MessageJob<PaymentMessage> {
}
