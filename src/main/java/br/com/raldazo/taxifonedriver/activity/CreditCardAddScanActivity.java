/*
 * Form that validates a card typed by the driver, stores it through CreditCardRepository and
 * returns the same object as the activity result. onCreate sets up the brand spinner, the length
 * limits and the CPF and expiry masks. save checks the fields in a fixed order and shows only the
 * first failing rule in an alert, so nothing is stored until every check passes.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.repository.CreditCardRepository;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.BrazilUtils;
import br.com.raldazo.taxifonedriver.util.MaskEditTextChangedListener;

/**
 * Adds a credit card to the driver's cards (CreditCardRepository) and returns it under
 * "extraOutCreditCard". The brands offered are the company's creditCardNetworks.
 */
public class CreditCardAddScanActivity extends MessageAwareActivity {
    private static final String TAG = CreditCardAddScanActivity.class.getSimpleName();

    public static final String EXTRA_OUT_CREDIT_CARD = "extraOutCreditCard";

    private EditText aliasEditText;
    private EditText numberEditText;
    private Spinner networkSpinner;
    private EditText holderNameEditText;
    private EditText holderCpfEditText;
    private EditText expirationDateEditText;
    private EditText securityCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.credit_card_add_scan_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ccard_add);

        aliasEditText = findViewById(R.id.aliasEditText);
        numberEditText = findViewById(R.id.numberEditText);
        networkSpinner = findViewById(R.id.networkSpinner);
        holderNameEditText = findViewById(R.id.holderNameEditText);
        holderCpfEditText = findViewById(R.id.holderCpfEditText);
        expirationDateEditText = findViewById(R.id.expirationDateEditText);
        securityCodeEditText = findViewById(R.id.securityCodeEditText);

        // The brands come from the company preferences; with an empty list the spinner has no
        // selection, getSelectedItem returns null and the Bandeira check reports it.
        ArrayAdapter<String> networkAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Preferences.getInstance(this).getCreditCardNetworks());
        networkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        networkSpinner.setAdapter(networkAdapter);

        // Nineteen characters is the longest card number accepted; save strips non-digits before
        // applying the 13-digit minimum.
        numberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        securityCodeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // The masks insert punctuation while typing; save strips the CPF's dots and dash but keeps
        // the expiry slash, which the expiry pattern requires.
        holderCpfEditText.addTextChangedListener(new MaskEditTextChangedListener("###.###.###-##", holderCpfEditText));
        expirationDateEditText.addTextChangedListener(new MaskEditTextChangedListener("##/##", expirationDateEditText));

        findViewById(R.id.cancelButton).setOnClickListener(v -> finish());
        findViewById(R.id.saveButton).setOnClickListener(v -> save());
    }

    private void save() {
        String alias = aliasEditText.getText().toString().trim();
        // Only digits are kept, so "4111 1111 1111 1111" becomes a 16-digit number before the
        // length check.
        String number = numberEditText.getText().toString().replaceAll("\\D", "");
        String network = (String) networkSpinner.getSelectedItem();
        String holderName = holderNameEditText.getText().toString().trim();
        String holderCpf = holderCpfEditText.getText().toString().replaceAll("\\D", "");
        String expirationDate = expirationDateEditText.getText().toString();
        String securityCode = securityCodeEditText.getText().toString();

        // The else-if chain stops at the first failing field, so the driver fixes one problem per
        // tap.
        if (alias.isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo Apelido é obrigatório.");
        } else if (number.length() < 13) {
            AlertDialogUtil.showAlert(this, "Número do cartão inválido.");
        } else if (network == null) {
            AlertDialogUtil.showAlert(this, "O campo Bandeira é obrigatório.");
        } else if (holderName.isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo Nome do titular é obrigatório.");
        } else if (!BrazilUtils.isCPF(holderCpf)) {
            AlertDialogUtil.showAlert(this, "CPF inválido.");
        } else if (!expirationDate.matches("(0[1-9]|1[0-2])/\\d{2}")) {
            AlertDialogUtil.showAlert(this, "Validade inválida.");
        } else if (!securityCode.matches("\\d{3,4}")) {
            AlertDialogUtil.showAlert(this, "Código de segurança inválido.");
        } else {
            CreditCardValues creditCard = new CreditCardValues(alias, number, network, holderName, holderCpf, expirationDate, securityCode);
            // The card is stored before the activity finishes, and the result carries the same
            // object that was stored.
            new CreditCardRepository().add(creditCard);

            Intent result = new Intent();
            result.putExtra(EXTRA_OUT_CREDIT_CARD, creditCard);
            // Cancel, back and up finish without setResult, so the caller gets RESULT_CANCELED
            // with no data.
            setResult(RESULT_OK, result);
            finish();
        }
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
