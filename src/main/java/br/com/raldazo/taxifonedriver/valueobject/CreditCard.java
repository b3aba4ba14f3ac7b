/*
 * Serializable holder of one card's details. Number, network, expiration, CVV and holder are set
 * together in the constructor, and only the CVV can change afterwards.
 */
package br.com.raldazo.taxifonedriver.valueobject;

import java.io.Serializable;

/**
 * A card typed by the driver to pay a job, kept with the price it signed (PriceCreditCard).
 */
public class CreditCard implements Serializable {

    private String number;
    private String network;
    private String expiration;
    private String cvv;
    private String holder;

    public CreditCard(String number, String network, String expiration, String cvv, String holder) {
        this.number = number;
        this.network = network;
        this.expiration = expiration;
        this.cvv = cvv;
        this.holder = holder;
    }

    public String getNumber() {
        return number;
    }

    public String getNetwork() {
        return network;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getCvv() {
        return cvv;
    }

    /**
     * The only setter, so the CVV can be replaced after construction while all other fields stay
     * as built.
     */
    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getHolder() {
        return holder;
    }
}
