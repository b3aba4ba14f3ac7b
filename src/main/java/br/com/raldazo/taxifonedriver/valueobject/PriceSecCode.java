package br.com.raldazo.taxifonedriver.valueobject;

/**
 * A security code confirmed for a job's total; Job keeps a JSON list of these in
 * signedPriceSecCodes.
 */
public class PriceSecCode {

    private Double totalPrice;
    private Double paymentField1Price;
    private Double paymentField2Price;
    private String secCode;

    public PriceSecCode(Double totalPrice, Double paymentField1Price, Double paymentField2Price, String secCode) {
        this.totalPrice = totalPrice;
        this.paymentField1Price = paymentField1Price;
        this.paymentField2Price = paymentField2Price;
        this.secCode = secCode;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public String getSecCode() {
        return secCode;
    }
}
