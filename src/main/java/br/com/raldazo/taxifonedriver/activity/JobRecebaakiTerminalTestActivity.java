/*
 * Runs a test card charge for the price passed in the intent, defaulting to 5 when none is given.
 * A click on confirm builds a new terminal payment object, registers this activity as its payment
 * and display listener, and starts a credit or debit charge. The library then reports progress
 * through the listener methods below, and each one does its view work inside runOnUiThread.
 * flagProcessingPayment is shared by the button handlers and these callbacks, and it decides
 * whether cancel asks the charge to abort or closes the screen. An approval stores the transaction
 * JSON and its id, then shows a dialog that finishes the activity; a failure or an abort puts the
 * screen back to idle.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;

import com.welvetix.api.ZoopAPI;
import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.ExtraCardInformationListener;
import com.welvetix.api.terminal.TerminalListManager;
import com.welvetix.api.terminal.TerminalMessageType;
import com.welvetix.api.terminal.TerminalPaymentListener;
import com.welvetix.api.terminal.ZoopTerminalPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JobRecebaakiTerminalTestActivity extends MessageAwareActivity implements TerminalPaymentListener, ApplicationDisplayListener, ExtraCardInformationListener {
    /**
     * Intent key under which intent() stores the price as a double; onCreate reads it back with
     * getDoubleExtra.
     */
    public static final String EXTRA_IN_PRICE = "EXTRA_IN_QRU";
    public static final String EXTRA_OUT_SUCCESS = "EXTRA_OUT_SUCCESS";

    private static final String TAG = JobRecebaakiTerminalTestActivity.class.getSimpleName();

    /**
     * Set only by paymentSuccessful; the signature screen receives it as a JSON string under
     * "transactionJSON".
     */
    JSONObject joTransacaoAtual = null;

    /**
     * A new instance is created on each confirm click; the cancel handler uses it to request an
     * abort while a charge is running.
     */
    ZoopTerminalPayment zoopTerminalPayment = null;

    boolean terminalListManagerDiscoveryModeIsActive = false;

    ArrayList<HashMap<String, Object>> arrayListZoopTerminalDeviceListForUI;

    TerminalListManager terminalListManager;
    SimpleAdapter adapter;

    private ProgressBar progressBarProcessingPayment;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Becomes true on a confirm click and false again in the success, failure and abort callbacks;
     * while it is true, cancel requests an abort instead of finishing.
     */
    private boolean flagProcessingPayment;
    /**
     * Holds the "id" value from the approved transaction JSON, or a fixed fallback text when that
     * key is missing.
     */
    private String recebaakiTransactionId;

    public static Intent intent(double price, Context context) {
        Intent intent = new Intent(context, JobRecebaakiTerminalTestActivity.class);
        intent.putExtra(EXTRA_IN_PRICE, price);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_recebaaki_terminal_test_activity);

        setTitle("Teste Terminal Recebaaki");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DeviceUtil.hideKeyboard(this);

        TextView messageTextView = findViewById(R.id.messageTextView);
        final RatingBar ratingBar = findViewById(R.id.ratingBar);
        final RadioButton radioButtonCredit = findViewById(R.id.radioButtonCredit);

        // When the extra is absent the price is 5, so the message shows 5.00 in the default
        // locale's decimal format, for example "5,00" under a Brazilian locale.
        final double price = getIntent().getDoubleExtra(EXTRA_IN_PRICE, 5); //VALOR DE TESTE

        messageTextView.setText(String.format("Confirma o valor da transação de teste no valor de R$%.2f?", price));

        progressBarProcessingPayment = findViewById(R.id.progressBarProcessingPayment);
        progressBarProcessingPayment.setVisibility(View.GONE);

        //Botões
        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a charge the screen simply closes; during a charge only the library can
                // end it, through one of the callbacks.
                if (flagProcessingPayment) {
                    // Se o pagamento estiver sendo processado...
                    zoopTerminalPayment.requestAbortCharge();
                    flagProcessingPayment = true; //Não fecha a tela porque o ainda processo não foi concluído
                } else {
                    finish();
                }
            }
        });

        confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressBarProcessingPayment.setVisibility(View.VISIBLE);
                // Disabled so a second click cannot start another charge; paymentFailed and
                // paymentAborted enable it again, and paymentSuccessful leaves it disabled.
                confirmButton.setEnabled(false);
                flagProcessingPayment = true;
                DeviceUtil.hideKeyboard(JobRecebaakiTerminalTestActivity.this);

                // The -1 start value is always replaced: credit when its radio button is checked,
                // debit otherwise.
                int zoopPaymentType = -1;
                if (radioButtonCredit.isChecked()) {
                    zoopPaymentType = ZoopTerminalPayment.CHARGE_TYPE_CREDIT;
                } else {
                    zoopPaymentType = ZoopTerminalPayment.CHARGE_TYPE_DEBIT;
                }
                try {
                    // Both listeners are registered before charge() is called, so callbacks raised
                    // while the charge starts reach this activity.
                    zoopTerminalPayment = new ZoopTerminalPayment();
                    zoopTerminalPayment.setTerminalPaymentListener(JobRecebaakiTerminalTestActivity.this);
                    zoopTerminalPayment.setApplicationDisplayListener(JobRecebaakiTerminalTestActivity.this);
                    // BigDecimal.valueOf takes the double's shortest decimal form, so 5.1 stays 5.1.
                    zoopTerminalPayment.charge(BigDecimal.valueOf(price), zoopPaymentType);
                } catch (Exception e) {
                    Log.e("onClick exception", e.toString());
                    // The charge never started, so the screen goes back to its idle state.
                    paymentFailed(null);
                }
            }
        });

        try {
            // Initializes the payment library singleton with the application and the account
            // identifiers in onCreate, so it runs before any confirm click; a failure here is only
            // logged and the screen stays usable.
            ZoopAPI.getInstance().initialize(
                    getApplication(), "YOUR_MARKETPLACE_ID", "YOUR_SELLER_ID", "YOUR_PUBLISHABLE_KEY");

            Button buttonCapturarAssinatura = findViewById(R.id.buttonCapturarAssinatura);
            // Stays disabled until cardholderSignatureRequested enables it, and signatureResult
            // disables it again.
            buttonCapturarAssinatura.setEnabled(false);


            ZoopAPI.getInstance().initialize(
                    getApplication(), "YOUR_MARKETPLACE_ID", "YOUR_SELLER_ID", "YOUR_PUBLISHABLE_KEY");

        } catch (Exception e) {
            Log.e("onCreate MainActivity", e.toString());
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // Interface ZoopTerminalPayment


    @Override
    public void paymentSuccessful(JSONObject joTransacao) {
        // The transaction JSON comes from the library, and the view and dialog work runs on the UI
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {

                joTransacaoAtual = joTransacao;

                // Clearing the flag makes cancel close the screen; confirm remains disabled, so no
                // second charge can follow an approval.
                flagProcessingPayment = false;
                progressBarProcessingPayment.setVisibility(View.GONE);

                try {
                    // JSONObject.getString throws JSONException when "id" is missing, which
                    // selects the fallback value.
                    recebaakiTransactionId = joTransacaoAtual.getString("id");
                } catch (JSONException e) {
                    recebaakiTransactionId = "nao disponivel";
                }


                AlertDialog.Builder builder = new AlertDialog.Builder(JobRecebaakiTerminalTestActivity.this);
                builder.setTitle("Pagamento Teste Recebaaki");
                builder.setMessage("Pagamento Teste APROVADO.");
                // Without a cancelable dialog, OK is the only way out of it, and OK finishes the
                // activity.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            }
        });
    }



    @Override
    public void paymentFailed(JSONObject jsonObject) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Returns the screen to idle: progress hidden, confirm enabled again, flag
                // cleared. The confirm handler also calls this with null when charge setup throws,
                // and the argument is not read here.
                progressBarProcessingPayment.setVisibility(View.GONE);
                confirmButton.setEnabled(true);
                flagProcessingPayment = false;
            }
        });
    }

    @Override
    public void paymentAborted() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Same reset as paymentFailed, so the user can try another charge or close the
                // screen.
                progressBarProcessingPayment.setVisibility(View.GONE);
                confirmButton.setEnabled(true);
                flagProcessingPayment = false;
            }
        });
    }

    @Override
    public void currentChargeCanBeAbortedByUser(final boolean canBeAborted) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Enables cancel on each call; what a click then does still depends on
                // flagProcessingPayment.
                cancelButton.setEnabled(true);
            }
        });
    }

    @Override
    public void cardholderSignatureRequested() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The click listener is replaced on each request; it opens the signature screen
                // with request code 1 and the current transaction JSON.
                Button button = findViewById(R.id.buttonCapturarAssinatura);
                button.setEnabled(true);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(JobRecebaakiTerminalTestActivity.this, CaptureSignatureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("transactionJSON", joTransacaoAtual.toString());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);

                    }
                });


            }
        });
    }

    @Override
    public void signatureResult(int i) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The signature step is over, so the capture button goes back to disabled.
                Button button = findViewById(R.id.buttonCapturarAssinatura);
                button.setEnabled(false);
            }
        });
    }

    @Override
/**
 This callback method is used to display a message to the user. */
    public void showMessage(String sMensagem, TerminalMessageType terminalMessageType) {

        // Only the message text is shown; terminalMessageType is not used for display.
        runOnUiThread(new Runnable() {
            public void run() {
                TextView tv = findViewById(R.id.textViewTerminalMessage);
                tv.setText(sMensagem);
            }
        });
    }

    @Override
    /**
     This callback method is used to display a message and add a comment. */
    public void showMessage(String sMensagem, TerminalMessageType terminalMessageType, String sComentarioSobreAMensagem) {

        runOnUiThread(new Runnable() {
            public void run() {

            /*Método ("findViewById") utilizado para acessar os componentes do Layout via ID
             * como se os IDs fossem objetos.
             * O "setText()" é um método disponível nos ID dos componentes testXxxxxx. */
                TextView tv = findViewById(R.id.textViewTerminalMessage);
                tv.setText(sMensagem);

                // The second view gets the comment text, while the first gets the message, as in
                // the two-argument overload.
                TextView tvComentario = findViewById(R.id.textViewMessageComment);
                tvComentario.setText(sComentarioSobreAMensagem);

            }
        });
    }

    // O código da informação pedida é também o requestCode
    @Override
    public void cardLast4DigitsRequested() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The expiration date and CVC callbacks below follow the same pattern; the shared
                // screen learns which field to ask for from the extraInfoToRequest extra.
                Intent intent = new Intent(JobRecebaakiTerminalTestActivity.this, ExtraCardInfoActivity.class);
                intent.putExtra("extraInfoToRequest", ExtraCardInfoActivity.LAST_4_DIGITS);
                startActivityForResult(intent, ExtraCardInfoActivity.LAST_4_DIGITS);
            }
        });
    }

    @Override
    public void cardExpirationDateRequested() {
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JobRecebaakiTerminalTestActivity.this, ExtraCardInfoActivity.class);
                intent.putExtra("extraInfoToRequest", ExtraCardInfoActivity.EXPIRATION_DATE);
                startActivityForResult(intent, ExtraCardInfoActivity.EXPIRATION_DATE);
            }
        });
    }

    @Override
    public void cardCVCRequested() {
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JobRecebaakiTerminalTestActivity.this, ExtraCardInfoActivity.class);
                intent.putExtra("extraInfoToRequest", ExtraCardInfoActivity.CVC);
                startActivityForResult(intent, ExtraCardInfoActivity.CVC);
            }
        });
    }

}
