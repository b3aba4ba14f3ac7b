package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;

import br.com.raldazo.taxifonedriver.valueobject.CreditCard;

public class CreditCardDataActivity extends MessageAwareActivity {

    public static Intent intent(String qru, CreditCard creditCard, Context context) {
        return new Intent(context, CreditCardDataActivity.class);
    }
}
