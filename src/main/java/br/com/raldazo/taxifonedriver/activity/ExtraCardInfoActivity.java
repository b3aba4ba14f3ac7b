/*
 * Single-field prompt for one piece of card data, chosen by the EXTRA_INFO_TO_REQUEST int, that
 * returns the trimmed text under EXTRA_OUT_VALUE. onCreate and confirm branch on the same
 * infoToRequest value, so the title, length limit, mask and validation pattern stay paired. Any
 * value other than EXPIRATION_DATE or CVC, including a missing extra, is handled as LAST_4_DIGITS.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.MaskEditTextChangedListener;

/**
 * Asks for the card data the terminal requested: the last 4 digits (10), the expiration date
 * (11, MM/AA) or the CVC (12). The typed value goes back as the result; the callers' request code
 * tells which.
 */
public class ExtraCardInfoActivity extends MessageAwareActivity {
    private static final String TAG = ExtraCardInfoActivity.class.getSimpleName();

    public static final String EXTRA_INFO_TO_REQUEST = "extraInfoToRequest";
    public static final String EXTRA_OUT_VALUE = "extraCardInfo";

    static final int LAST_4_DIGITS = 10;
    static final int EXPIRATION_DATE = 11;
    static final int CVC = 12;

    private int infoToRequest;
    private EditText valueEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.extra_card_info_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView labelTextView = findViewById(R.id.labelTextView);
        valueEditText = findViewById(R.id.valueEditText);

        // A missing extra defaults to the last-four-digits prompt.
        infoToRequest = getIntent().getIntExtra(EXTRA_INFO_TO_REQUEST, LAST_4_DIGITS);

        if (infoToRequest == EXPIRATION_DATE) {
            setTitle("Data de Vencimento");
            labelTextView.setText("Informe a data de vencimento do cartão (MM/AA):");
            // Five characters fit "MM/AA", including the slash the mask inserts.
            valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            valueEditText.addTextChangedListener(new MaskEditTextChangedListener("##/##", valueEditText));
        } else if (infoToRequest == CVC) {
            setTitle("Código de Segurança");
            labelTextView.setText("Informe o código de segurança (CVC) do cartão:");
            valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        } else {
            setTitle("Últimos Dígitos");
            labelTextView.setText("Informe os 4 últimos dígitos do cartão:");
            valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        }

        findViewById(R.id.cancelButton).setOnClickListener(v -> finish());
        findViewById(R.id.okButton).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        String value = valueEditText.getText().toString().trim();

        if (infoToRequest == EXPIRATION_DATE) {
            // "09/26" passes; a month of 00 or above 12 is rejected.
            if (!value.matches("(0[1-9]|1[0-2])/\\d{2}")) {
                AlertDialogUtil.showAlert(this, "Data de vencimento inválida.");
                return;
            }
        } else if (infoToRequest == CVC) {
            // The filter caps the input at 4 characters and the pattern needs at least 3 digits,
            // so only 3- or 4-digit codes pass.
            if (!value.matches("\\d{3,4}")) {
                AlertDialogUtil.showAlert(this, "Código de segurança inválido.");
                return;
            }
        } else if (!value.matches("\\d{4}")) {
            AlertDialogUtil.showAlert(this, "Informe os 4 dígitos.");
            return;
        }

        Intent result = new Intent();
        // The value goes back as typed after trimming, with the expiry slash still in it.
        result.putExtra(EXTRA_OUT_VALUE, value);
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
