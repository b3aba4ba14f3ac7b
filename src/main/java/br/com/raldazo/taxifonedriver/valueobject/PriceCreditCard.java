package br.com.raldazo.taxifonedriver.valueobject;

/**
 * A typed card signed for a job's total; Job keeps a JSON list of these in
 * signedPriceCreditCards.
 */
public class PriceCreditCard {

    private Double totalPrice;
    private Double paymentField1Price;
    private Double paymentField2Price;
    private CreditCard creditCard;

    public PriceCreditCard(Double totalPrice, Double paymentField1Price, Double paymentField2Price, CreditCard creditCard) {
        this.totalPrice = totalPrice;
        this.paymentField1Price = paymentField1Price;
        this.paymentField2Price = paymentField2Price;
        this.creditCard = creditCard;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }
}
