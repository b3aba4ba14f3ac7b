/*
 * Keeps the credit card list in the preferences. add reads the whole list, appends to it and
 * writes all of it back, with no duplicate check.
 */
package br.com.raldazo.taxifonedriver.repository;

import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.service.Preferences;

import java.util.List;

/**
 * The driver's credit cards, kept on the device in the preferences.
 */
public class CreditCardRepository {

    public List<CreditCardValues> list() {
        return Preferences.getInstance().getCreditCards();
    }

    public void add(CreditCardValues creditCard) {
        List<CreditCardValues> creditCards = list();
        creditCards.add(creditCard);
        Preferences.getInstance().setCreditCards(creditCards);
    }
}
