/*
 * Collects a card number, expiry, holder and brand for a job and returns a new CreditCard as the
 * activity result, without storing it. An incoming card prefills the fields for correction, and
 * its cvv is carried over unchanged because this screen has no field for it. The job is looked up
 * by its qru only to show its total price. The brand list from Preferences feeds the spinner and
 * also decides whether a brand is returned at all.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.valueobject.CreditCard;

import java.util.List;
import java.util.Locale;

/**
 * "Dados do Cartão": the driver types the passenger's card for a job paid by typed card. The
 * card goes back under EXTRA_OUT_CREDIT_CARD; the security code is asked by the caller.
 */
public class CreditCardDataActivity extends MessageAwareActivity {

    public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
    public static final String EXTRA_IN_CREDIT_CARD = "EXTRA_IN_CREDIT_CARD";
    public static final String EXTRA_OUT_CREDIT_CARD = "EXTRA_OUT_CREDIT_CARD";

    private EditText numberEditText;
    private Spinner networkSpinner;
    private EditText expirationEditText;
    private EditText holderEditText;

    /**
     * The same list object backs the adapter, so a list index equals a spinner position.
     */
    private List<String> networks;
    /**
     * Kept so that confirm can copy its cvv into the returned card.
     */
    private CreditCard creditCard;

    /**
     * creditCard, when given, fills the fields so the driver can correct it.
     */
    public static Intent intent(String qru, CreditCard creditCard, Context context) {
        Intent intent = new Intent(context, CreditCardDataActivity.class);
        intent.putExtra(EXTRA_IN_QRU, qru);
        // The extra is left out for a new card, so getSerializableExtra in onCreate returns null
        // and the fields start empty.
        if (creditCard != null) {
            intent.putExtra(EXTRA_IN_CREDIT_CARD, creditCard);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_data_activity);
        setTitle("Dados do Cartão");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView totalPriceTextView = findViewById(R.id.totalPriceTextView);
        numberEditText = findViewById(R.id.cardNumberEditText);
        networkSpinner = findViewById(R.id.cardNetworkSpinner);
        expirationEditText = findViewById(R.id.cardExpirationEditText);
        holderEditText = findViewById(R.id.cardHolderEditText);

        // A missing qru, an unknown job or a job without a price hides the price line instead of
        // showing an empty value.
        Job job = Job.findByQru(getIntent().getStringExtra(EXTRA_IN_QRU));
        if (job != null && job.getTotalPrice() != null) {
            // The pt-BR locale gives a comma decimal separator, so a total of 25.5 shows as "Valor
            // Total: R$25,50".
            totalPriceTextView.setText(String.format(new Locale("pt", "BR"), "Valor Total: R$%.2f", job.getTotalPrice()));
        } else {
            totalPriceTextView.setVisibility(View.GONE);
        }

        networks = Preferences.getInstance(this).getCreditCardNetworks();
        ArrayAdapter<String> networkAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, networks);
        networkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        networkSpinner.setAdapter(networkAdapter);
        // With no brands configured the spinner is hidden, and confirm then returns a null
        // network.
        if (networks.isEmpty()) {
            networkSpinner.setVisibility(View.GONE);
        }

        creditCard = (CreditCard) getIntent().getSerializableExtra(EXTRA_IN_CREDIT_CARD);
        if (creditCard != null) {
            numberEditText.setText(creditCard.getNumber());
            expirationEditText.setText(creditCard.getExpiration());
            holderEditText.setText(creditCard.getHolder());
            // A brand that is not in the configured list leaves the spinner on its first item.
            if (networks.contains(creditCard.getNetwork())) {
                networkSpinner.setSelection(networks.indexOf(creditCard.getNetwork()));
            }
        }

        findViewById(R.id.cancelButton).setOnClickListener(v -> finish());
        findViewById(R.id.confirmButton).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        String number = numberEditText.getText().toString().replaceAll("\\D", "");
        String expiration = expirationEditText.getText().toString().trim();
        String holder = holderEditText.getText().toString().trim();

        // Counts digits only, after stripping, so "5555 4444 3333 1111" passes as 16 digits; fewer
        // than 13 or more than 19 is rejected.
        if (number.length() < 13 || number.length() > 19) {
            Toast.makeText(this, "Número do cartão inválido.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same MM/AA rule as the other card screens: "03/29" passes, "3/29" fails.
        if (!expiration.matches("(0[1-9]|1[0-2])/\\d{2}")) {
            Toast.makeText(this, "Validade inválida (MM/AA).", Toast.LENGTH_SHORT).show();
            return;
        }
        if (holder.isEmpty()) {
            Toast.makeText(this, "O campo Nome impresso no cartão é obrigatório.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The network is read from the spinner only when brands exist; otherwise null is sent.
        String network = networks.isEmpty() ? null : (String) networkSpinner.getSelectedItem();
        // For a new card the cvv is null, so the caller knows it still has to ask for the security
        // code.
        String cvv = creditCard == null ? null : creditCard.getCvv();

        Intent result = new Intent();
        // The constructor takes number, network, expiration, cvv and holder, in that order.
        result.putExtra(EXTRA_OUT_CREDIT_CARD, new CreditCard(number, network, expiration, cvv, holder));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
