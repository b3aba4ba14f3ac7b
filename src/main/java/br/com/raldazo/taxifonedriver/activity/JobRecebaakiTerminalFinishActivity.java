/*
 * Runs the card-terminal payment that closes a taxi job and reports the outcome to the calling
 * screen. onCreate loads the job named by the QRU extra, shows its total price, and initializes
 * ZoopAPI with credentials from Preferences. The confirm button starts a ZoopTerminalPayment
 * charge, credit or debit, with this activity as its listener. The terminal callbacks move their
 * UI work onto the main thread: success saves the transaction id on the job and finishes with
 * RESULT_OK, failure or abort unlocks the screen, and card-data or signature requests open helper
 * activities. flagProcessingPayment, zoopTerminalPayment and joTransacaoAtual carry the charge
 * state between the click handlers and these callbacks.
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
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.service.Preferences;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the terminal listener interfaces so that the charge created in the confirm handler
 * can report progress, results, messages and card-data requests back to this screen.
 */
public class JobRecebaakiTerminalFinishActivity extends MessageAwareActivity implements TerminalPaymentListener,
    ApplicationDisplayListener, ExtraCardInformationListener {

  private static final String TAG = JobRecebaakiTerminalFinishActivity.class.getSimpleName();

  /**
   * Intent key for the QRU string that onCreate uses to look up the job; intent() fills it in.
   */
  public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
  public static final String EXTRA_OUT_SUCCESS = "EXTRA_OUT_SUCCESS";

  private Job job;

  private Button confirmButton;
  private Button cancelButton;
  private ProgressBar progressBarProcessingPayment;
  /**
   * Set to true when confirm is clicked and back to false on success, failure or abort; the cancel
   * button reads it to choose between aborting the charge and closing the screen.
   */
  private boolean flagProcessingPayment;

  /**
   * Null until paymentSuccessful stores the transaction JSON; the signature button handler sends
   * it on as a string.
   */
  JSONObject joTransacaoAtual = null;

  /**
   * A new instance is created on every confirm click, so it is null before the first charge.
   */
  ZoopTerminalPayment zoopTerminalPayment = null;

  boolean terminalListManagerDiscoveryModeIsActive = false;

  ArrayList<HashMap<String, Object>> arrayListZoopTerminalDeviceListForUI;
  SimpleAdapter adapter;
  TerminalListManager terminalListManager;

  /**
   * Holds the "id" from the approved transaction JSON, or a placeholder text when that key is
   * missing; it is written to the job when the driver taps OK.
   */
  private String recebaakiTransactionId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.job_recebaaki_terminal_finish_activity);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    DeviceUtil.hideKeyboard(this);

    final TextView messageTextView = findViewById(R.id.messageTextView);
    RatingBar ratingBar = findViewById(R.id.ratingBar);
    final RadioButton rb = findViewById(R.id.radioButtonCredit);

    // Later steps call methods on job without a null check, so the QRU extra must match a stored
    // job.
    job = Job.findByQru(getIntent().getStringExtra(EXTRA_IN_QRU));

    List<JobPassenger> passengers = JobPassenger.findAllByQruOrderByPassengerId(job.getQru());
    if (passengers != null && passengers.size() > 0) {
      JobPassenger passenger = passengers.get(0);
    }
    // String.format uses the default locale here, so a total of 25.5 appears as 25.50 or 25,50
    // depending on the device locale.
    messageTextView.setText(String.format("Confirma a finalização da corrida no valor de R$%.2f?", job.getTotalPrice()));

    progressBarProcessingPayment = findViewById(R.id.progressBarProcessingPayment);
    // The spinner stays hidden until a charge starts, and every result callback hides it again.
    progressBarProcessingPayment.setVisibility(View.GONE);

    cancelButton = findViewById(R.id.cancelButton);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // While a charge is running, cancel only asks the terminal to abort, and paymentAborted
        // resets the screen afterwards; otherwise the screen closes without setResult, so the
        // caller receives RESULT_CANCELED.
        if (flagProcessingPayment) {
          // envia solicitacao para cancelar a operacao em andamento
          zoopTerminalPayment.requestAbortCharge();

          flagProcessingPayment = true;

        } else {
          finish();
        }

      }
    });

    confirmButton = findViewById(R.id.confirmButton);

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The screen is locked before the charge starts, so repeated taps cannot start a second
        // charge while one is running.
        progressBarProcessingPayment.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        flagProcessingPayment = true;

        DeviceUtil.hideKeyboard(JobRecebaakiTerminalFinishActivity.this);


        int iTipoPagamento;
        // Only the credit radio selects credit; any other selection charges as debit.
        if (rb.isChecked()) {
          iTipoPagamento = ZoopTerminalPayment.CHARGE_TYPE_CREDIT;
        } else {
          iTipoPagamento = ZoopTerminalPayment.CHARGE_TYPE_DEBIT;
        }

        try {

          zoopTerminalPayment = new ZoopTerminalPayment();
          zoopTerminalPayment.setTerminalPaymentListener(JobRecebaakiTerminalFinishActivity.this);
          zoopTerminalPayment.setApplicationDisplayListener(JobRecebaakiTerminalFinishActivity.this);

          // The amount passes through a double, and BigDecimal.valueOf uses that double's shortest
          // decimal text, so 25.5 is charged as 25.5.
          double valorCliente = job.getTotalPrice().doubleValue();
          BigDecimal valorFinal = BigDecimal.valueOf(valorCliente);


          zoopTerminalPayment.charge(valorFinal, iTipoPagamento);


        } catch (Exception e) {
          // The charge never started, so paymentFailed(null) reuses the normal failure reset; that
          // method ignores its argument, so null is fine.
          Log.e("onClick exception", e.toString() );
          // a cobranca nem comecou: avisa o motorista e volta a tela ao estado inicial
          showMessage("Não foi possível iniciar o pagamento no terminal", TerminalMessageType.WAIT);
          paymentFailed(null);
        }
      }
    });


    // solicitando inicializacao ZoopAPI
    try {

      Preferences preferences = Preferences.getInstance(this);
      String recebaakiMarketplaceId = preferences.getString("recebaakiMarketplaceId");
      String recebaakiSellerId = preferences.getString("recebaakiSellerId");
      String recebaakiPublishableKey = preferences.getString("recebaakiPublishableKey");

      // If any of the three preference values is missing, this first initialize call is skipped.
      if (recebaakiMarketplaceId == null || recebaakiSellerId == null || recebaakiPublishableKey == null) {
        // sem as credenciais da recebaaki a ZoopAPI nao e inicializada aqui
      } else {

        // inicializando ZoopAPI
        ZoopAPI.getInstance().initialize(getApplication(), recebaakiMarketplaceId, recebaakiSellerId,
            recebaakiPublishableKey);
      }

      // desabilitando internamente o botao para o cliente capturar a assinatura
      // este botao é habilitado qdo a API internamente recebe a informacao que o pagamento requer assinatura
      Button btCaptureSignature = findViewById(R.id.buttonCapturarAssinatura);
      // The signature button stays disabled until cardholderSignatureRequested turns it on.
      btCaptureSignature.setEnabled(false);

      // This call runs whether or not the check above passed, and any exception from it or from
      // the preference lookups is only logged, so the screen still opens.
      ZoopAPI.getInstance().initialize(getApplication(), recebaakiMarketplaceId, recebaakiSellerId,
          recebaakiPublishableKey);

    } catch (Exception e) {
      Log.e("onCreate MainActivity", e.toString());
    }

  }

  /**
   * Builds the intent that callers should use to open this screen, with the QRU stored under
   * EXTRA_IN_QRU.
   */
  public static Intent intent(String qru, Context context) {
    Intent i = new Intent(context, JobRecebaakiTerminalFinishActivity.class);
    i.putExtra(EXTRA_IN_QRU, qru);
    return i;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow closes the screen the same way as cancel does when no charge is running,
    // without setting a result.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }


  @Override
  /**
   * chamada interna da API indicando que a transacao foi concluida corretamente
   */
  public void paymentSuccessful(JSONObject joTransacao) {

    // The callback touches views and starts a dialog, so all of its work is posted to the UI
    // thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        // The transaction is stored here so a later signature request can pass it to
        // CaptureSignatureActivity.
        joTransacaoAtual = joTransacao;

        flagProcessingPayment = false;
        progressBarProcessingPayment.setVisibility(View.GONE);

        try {
          // If the response has no "id" key, getString throws JSONException and the placeholder is
          // saved instead.
          recebaakiTransactionId = joTransacaoAtual.getString("id");
        } catch (JSONException e) {
          recebaakiTransactionId = "nao disponivel";
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(JobRecebaakiTerminalFinishActivity.this);
        alertDialog.setTitle("Pagamento Recebaaki");
        alertDialog.setMessage("Pagamento APROVADO.\nClique OK para finalizar a corrida.");

        // The dialog cannot be dismissed, so the job is updated only through the OK button.
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // The job is saved before RESULT_OK is set, so the calling screen can read the stored
            // transaction id when it receives the result.
            job.addToSignedTotalPrices(job.getPrice());
            job.setRecebaakiTransaction(recebaakiTransactionId);
            job.save();

            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();

          }
        });

        alertDialog.show();
      }
    });

  } // paymentSuccessful



  @Override
  /**
   * chamada interna da API indicando que a transacao nao foi aprovada
   */
  public void paymentFailed(JSONObject joTransacao) {
    // The transaction JSON is ignored, so the click handler can also call this method with null to
    // undo its UI lock.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        progressBarProcessingPayment.setVisibility(View.GONE);
        confirmButton.setEnabled(true);

        flagProcessingPayment = false;
      }
    });

  }


  @Override
  /**
   * chamada interna da API indicando que a transacao foi cancelada
   */
  public void paymentAborted() {

    // An abort resets the screen the same way as a failure does, so the driver can confirm again.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        progressBarProcessingPayment.setVisibility(View.GONE);
        confirmButton.setEnabled(true);

        flagProcessingPayment = false;
      }
    });
  }


  @Override
  /**
   * chamada interna da API sobre a possibilidade de abortar a operacao;
   * o botao de cancelar e habilitado.
   */
  public void currentChargeCanBeAbortedByUser(final boolean canBeAborted) {

    // The cancel button is enabled whatever value canBeAborted has.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        cancelButton.setEnabled(true);
      }
    });
  }



  @Override
  /** indica que o terminal requisitou captura da assinatura */
  public void cardholderSignatureRequested() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // habilitando botao interno que é usado para o cliente obter a assinatura
        Button btCaptureSignature = findViewById(R.id.buttonCapturarAssinatura);
        btCaptureSignature.setEnabled(true);

        // A new click listener replaces the old one on every signature request.
        btCaptureSignature.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        /* cliente pressionou botao interno para capturar a assinatura */

            Intent telaCaptureSignatureActivity = new Intent(JobRecebaakiTerminalFinishActivity.this, CaptureSignatureActivity.class);
            Bundle bundleInformacoesObtidas = new Bundle();

            // Request code 1 identifies the signature screen, which receives the stored
            // transaction as a JSON string under "transactionJSON".
            bundleInformacoesObtidas.putString("transactionJSON", joTransacaoAtual.toString());

            telaCaptureSignatureActivity.putExtras(bundleInformacoesObtidas);

            startActivityForResult(telaCaptureSignatureActivity, 1);

          }
        });

      }
    });
  }

  @Override
  /** resultado da captura da assinatura */
  public void signatureResult(final int iResult) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // desabilitando internamente o botao para o cliente capturar a assinatura
        Button btCaptureSignature = findViewById(R.id.buttonCapturarAssinatura);
        // The button is disabled again whatever the result code is, until the terminal asks for a
        // signature again.
        btCaptureSignature.setEnabled(false);
      }
    });
  }
  @Override
  /** indica mensagem para o usuario via API */
  public void showMessage(final String sMensagem, final TerminalMessageType iTipoMensagem) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Both showMessage overloads write to the same text view, and the message type does not
        // change what is shown.
        final TextView textViewTerminalMessage = findViewById(R.id.textViewTerminalMessage);

        textViewTerminalMessage.setText(sMensagem);
      }
    });
  }

  @Override
  /** indica mensagem para o usuario via API */
  public void showMessage(final String sMensagem, final TerminalMessageType iTipoMensagem, final String sComentarioSobreAMensagem) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final TextView textViewTerminalMessage = findViewById(R.id.textViewTerminalMessage);

        textViewTerminalMessage.setText(sMensagem);

        // Only this overload writes the comment view, so a later two-argument message leaves the
        // previous comment on screen.
        final TextView textViewMessageComment = findViewById(R.id.textViewMessageComment);
        textViewMessageComment.setText(sComentarioSobreAMensagem);

      }
    });
  }


  @Override
  /** terminal pede os 4 ultimos digitos do cartao */
  public void cardLast4DigitsRequested() {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // solicitando captura dos 4 ultimos digitos
        Intent telaExtraCardInfoActivity = new Intent(JobRecebaakiTerminalFinishActivity.this, ExtraCardInfoActivity.class);
        // The same constant is used as the extra and as the request code, so each card-data result
        // can be told apart by its request code.
        telaExtraCardInfoActivity.putExtra("extraInfoToRequest", ExtraCardInfoActivity.LAST_4_DIGITS);

        startActivityForResult(telaExtraCardInfoActivity, ExtraCardInfoActivity.LAST_4_DIGITS);
      }
    });
  }

  @Override
  /** terminal pede a data de vencimento do cartao */
  public void cardExpirationDateRequested() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        // solicitando captura da data de vencimento do cartao
        Intent telaExtraCardInfoActivity = new Intent(JobRecebaakiTerminalFinishActivity.this, ExtraCardInfoActivity.class);
        // Same pattern as the last-four-digits request, with EXPIRATION_DATE as both the requested
        // field and the request code.
        telaExtraCardInfoActivity.putExtra("extraInfoToRequest", ExtraCardInfoActivity.EXPIRATION_DATE);

        startActivityForResult(telaExtraCardInfoActivity, ExtraCardInfoActivity.EXPIRATION_DATE);
      }
    });
  }

  @Override
  /** terminal pede o codigo CVC do cartao */
  public void cardCVCRequested() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        // solicitando captura do codigo CVC
        Intent telaExtraCardInfoActivity = new Intent(JobRecebaakiTerminalFinishActivity.this, ExtraCardInfoActivity.class);
        // Same pattern again, with CVC as both the requested field and the request code.
        telaExtraCardInfoActivity.putExtra("extraInfoToRequest", ExtraCardInfoActivity.CVC);

        startActivityForResult(telaExtraCardInfoActivity, ExtraCardInfoActivity.CVC);
      }
    });
  }
}
