/*
 * Holds one card's seven string values, which only the constructor sets since no setter exists.
 * Equality and hash are both built from one array of those values, so the two always agree.
 */
package br.com.raldazo.taxifonedriver.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A credit card the driver keeps on the device (Preferences.getCreditCards), used to pay the
 * company. Equal when every value is equal.
 */
public class CreditCardValues implements Serializable {

    /**
     * Any field may be null; equality still works because Arrays.equals compares elements
     * null-safely.
     */
    private String alias;
    private String number;
    private String network;
    private String holderName;
    private String holderCpf;
    private String expirationDate;
    private String securityCode;

    public CreditCardValues(String alias, String number, String network, String holderName, String holderCpf, String expirationDate, String securityCode) {
        this.alias = alias;
        this.number = number;
        this.network = network;
        this.holderName = holderName;
        this.holderCpf = holderCpf;
        this.expirationDate = expirationDate;
        this.securityCode = securityCode;
    }

    public String getAlias() {
        return alias;
    }

    public String getNumber() {
        return number;
    }

    public String getNetwork() {
        return network;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getHolderCpf() {
        return holderCpf;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CreditCardValues)) {
            return false;
        }
        // The instanceof test also rejects null, so equals(null) returns false.
        return Arrays.equals(values(), ((CreditCardValues) o).values());
    }

    @Override
    public int hashCode() {
        // Hashes the same array that equals compares, so equal cards always hash alike and can
        // serve as set members or map keys.
        return Arrays.hashCode(values());
    }

    /**
     * Fixed order of all seven fields; a field added later must be added here too, or equals and
     * hashCode will ignore it.
     */
    private String[] values() {
        return new String[]{alias, number, network, holderName, holderCpf, expirationDate, securityCode};
    }
}
