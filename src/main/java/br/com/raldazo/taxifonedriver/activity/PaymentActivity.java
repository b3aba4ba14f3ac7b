/*
 * Shows a payment screen. On creation it posts a payment-options job whose result reaches
 * onReceiveMessageJob, which stores it in paymentOptionsMessage and then either asks for the
 * current odometer reading and re-posts the job with it, or renders the HTML details and option
 * list. The card spinner is rebuilt from CreditCardRepository with a leading placeholder and a
 * trailing "add" entry; the add entry opens a card-capture screen, and that screen's result
 * reselects the new card. Paying needs a loaded options response, a real card and a confirmation,
 * and is posted as a background task. The final outcome arrives later as a PaymentMessage through
 * onMessage, which closes the loading dialog and reports.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PaymentMessage;
import br.com.raldazo.taxifonedriver.message.PaymentOptionsMessage;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.messagejob.PaymentMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.PaymentOptionsMessageJob;
import br.com.raldazo.taxifonedriver.repository.CreditCardRepository;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.UIUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PaymentActivity extends MessageAwareActivity {
	private static final String TAG = PaymentActivity.class.getSimpleName();

	/**
	 * Keys for the extras written by intent() and read back in onCreate.
	 */
	private static final String EXTRA_TYPE = "EXTRA_TYPE";
	private static final String EXTRA_TITLE = "EXTRA_TITLE";
	/**
	 * Matched in onActivityResult to recognise the result of the card-add screen.
	 */
	private static final int REQUEST_CODE_ADD_CREDIT_CARD = 0;

	/**
	 * Preset entry points: the first argument reaches the server through PaymentOptionsMessageJob,
	 * and the second becomes the screen title.
	 */
	public static Intent myAccountIntent(Context context) {
		return intent("minha conta", "Minha Conta", context);
	}

	public static Intent checkoutIntent(Context context) {
		return intent("caixa", "Caixa", context);
	}

	public static Intent intent(String type, String title, Context context) {
		Intent intent = new Intent(context, PaymentActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_TITLE, title);

		return intent;
	}

	/**
	 * Taken from the extras, defaulting to an empty string, and sent with every options request.
	 */
	private String type;
	private WebView detailsWebView;
	private Spinner optionsSpinner;
	private Spinner creditCardSpinner;
	private Button payButton;
	private ProgressDialog progressDialog;
	/**
	 * Null until the first successful options response. validatePayment returns early while it is
	 * null, and the pay request reads transactionId from it.
	 */
	private PaymentOptionsMessage paymentOptionsMessage;
	/**
	 * Parallel to ccOptionValues: spinner position i shows title i and maps to card i. With cards
	 * A and B, titles are [select, A, B, add] and values are [null, A, B, null].
	 */
	private List<String> ccOptionTitles = new ArrayList<>();
	private List<CreditCardValues> ccOptionValues = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		detailsWebView = findViewById(R.id.detailsWebView);
		optionsSpinner = findViewById(R.id.optionsSpinner);
		creditCardSpinner = findViewById(R.id.creditCardSpinner);
		payButton = findViewById(R.id.payButton);

		// Both extras fall back to an empty string when absent.
		type = getIntent().getExtras().getString(EXTRA_TYPE, "");
		setTitle(getIntent().getExtras().getString(EXTRA_TITLE, ""));

		// Starts on position 0, the placeholder, so no card is preselected.
		setupCreditCardSpinnerValues(new CreditCardRepository().list(), 0);
		creditCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the entry whose text equals the add label reacts here; picking a card or
				// the placeholder just changes the selection.
				String selectedItemText = (String) parent.getItemAtPosition(position);

				if (selectedItemText.equals(getString(R.string.ccard_add))) {
					Intent intent = new Intent(PaymentActivity.this, CreditCardAddScanActivity.class);
					startActivityForResult(intent, REQUEST_CODE_ADD_CREDIT_CARD);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		payButton.setOnClickListener(view -> validatePayment());

		// A null km makes the first request without an odometer reading; the response's askKm flag
		// decides whether one is needed.
		sendPaymentOptionsMessage(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The spinner is rebuilt for any result code so the list matches the repository; on cancel
		// the placeholder stays selected.
		if (requestCode == REQUEST_CODE_ADD_CREDIT_CARD) {
			List<CreditCardValues> creditCards = new CreditCardRepository().list();
			int selectPosition = 0;

			if (resultCode == RESULT_OK) {
				CreditCardValues creditCard = (CreditCardValues) intent.getSerializableExtra("extraOutCreditCard");
				// Example: a new card at index 1 of the repository list gives position 2. If
				// indexOf finds no equal card it returns -1, giving position 0, the placeholder.
				if (creditCard != null) {
					// offset by the leading "select" entry in the spinner
					selectPosition = creditCards.indexOf(creditCard) + 1;
				}
			}

			setupCreditCardSpinnerValues(creditCards, selectPosition);
		}
	}

	/**
	 * Fresh lists are built for each rebuild so titles and values stay index-aligned with the
	 * adapter created below.
	 */
	private void setupCreditCardSpinnerValues(List<CreditCardValues> creditCards, int selectPosition) {
		ccOptionTitles = new ArrayList<>();
		ccOptionValues = new ArrayList<>();

		ccOptionTitles.add(getString(R.string.select));
		ccOptionValues.add(null);

		for (CreditCardValues creditCard : creditCards) {
			ccOptionTitles.add(creditCard.getAlias());
			ccOptionValues.add(creditCard);
		}

		ccOptionTitles.add(getString(R.string.ccard_add));
		ccOptionValues.add(null);

		ArrayAdapter<String> creditCardAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ccOptionTitles);
		creditCardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		creditCardSpinner.setAdapter(creditCardAdapter);
		// selectPosition must lie between 0 and creditCards.size() + 1, the add entry.
		creditCardSpinner.setSelection(selectPosition);
	}

	private void validatePayment() {
		// Nothing can be paid until the options response has arrived and its options are shown.
		if (paymentOptionsMessage == null || optionsSpinner.getAdapter() == null) {
			return;
		}

		// Looks the card up by the alias shown in the spinner. Null entries are skipped, so the
		// placeholder and add entries yield an empty result; if two cards share an alias, the
		// first one wins.
		Optional<CreditCardValues> optional = Stream.of(ccOptionValues).filter(i -> i != null && i.getAlias().equals(creditCardSpinner.getSelectedItem().toString())).findFirst();
		if (optional.isEmpty()) {
			new AlertDialog
					.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.attention)
					.setMessage("Selecione um Cartão de Crédito.")
					.setPositiveButton(android.R.string.ok, null)
					.show();
		} else {
			confirmPayment(optional.get());
		}
	}

	private void confirmPayment(final CreditCardValues creditCard) {
		// The option text is read now for the prompt. The payment is posted only when the driver
		// answers yes.
		String selectedItem = optionsSpinner.getSelectedItem().toString();

		new AlertDialog
				.Builder(this)
				.setCancelable(false)
				.setTitle(R.string.attention)
				.setMessage("Confirma \"" + selectedItem + "\" com o cartão " + creditCard.getAlias() + "?")
				.setPositiveButton(R.string.yes, (dialog, id) -> sendPayMessage(paymentOptionsMessage.getBody().transactionId, selectedItem, creditCard))
				.setNegativeButton(R.string.no, null)
				.show();
	}

	/**
	 * currentKm is null on the first request and holds the accepted reading after the km dialog.
	 * The text is shown while the job runs.
	 */
	private void sendPaymentOptionsMessage(Integer currentKm) {
		postMessageJob(new PaymentOptionsMessageJob(type, currentKm), "Obtendo dados do pagamento...");
	}

	private void sendPayMessage(final Long transactionId, final String selectedItem, final CreditCardValues creditCard) {
		// Runs the post in the background under a progress dialog, limited by the HTTP total
		// timeout from Preferences. The option and transactionId are read when the task runs, not
		// when it was queued.
		TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(PaymentActivity.this, "Carregando...") {
			@Override
			public RemoteServiceResponse doInBackgroundOverride() {
				String selectedItem = optionsSpinner.getSelectedItem().toString();
				return RemoteService.postMessage(new MessageBuilder(activity).createPaymentMessage(paymentOptionsMessage.getBody().transactionId, selectedItem, creditCard), activity);
			}

			@Override
			public void onCompleteOverride(RemoteServiceResponse response) {
				// On a null or failed response, yes reloads the options from scratch (km null) and
				// no closes the screen.
				if (response == null || !response.isSuccess()) {
					new AlertDialog
							.Builder(PaymentActivity.this)
							.setCancelable(false)
							.setTitle(R.string.attention)
							.setMessage(R.string.message_send_try_again_error)
							.setPositiveButton(R.string.yes, (dialog, id) -> sendPaymentOptionsMessage(null))
							.setNegativeButton(R.string.no, (dialog, id) -> finish())
							.show();
				} else {
					// A successful post only means the request was accepted. The loading dialog
					// stays up until a PaymentMessage arrives and proccessResponsePaymentMessage
					// dismisses it.
					showLoadingProgressDialog("Carregando...");
				}
			}
		}, Preferences.getInstance().getHttpTotalTimeout());
	}

	@Override
	protected void onReceiveMessageJob(MessageJob messageJob) {
		// Results are told apart by job type; a failed options result leaves paymentOptionsMessage
		// as it was.
		if (messageJob instanceof PaymentOptionsMessageJob) {
			MessageJobResult<PaymentOptionsMessage> result = ((PaymentOptionsMessageJob) messageJob).getResult();
			if (result.isSucess()) {
				paymentOptionsMessage = result.getResponseMessage();

				// A null askKm counts as false. Each options response is checked again, so the
				// options are rendered only once a response stops asking for km.
				if (LangUtil.valueOrElse(paymentOptionsMessage.getBody().askKm, false)) {
					showKmDialog();
				} else {
					showOptions();
				}
			}
		} else if (messageJob instanceof PaymentMessageJob) {
			MessageJobResult<PaymentMessage> result = ((PaymentMessageJob) messageJob).getResult();
			// The server text wins; if it is null, a default success or failure text is used.
			String message = result.getResponseMessage().getBody().message;

			if (result.isSucess()) {
				new AlertDialog
						.Builder(this)
						.setCancelable(false)
						.setTitle(R.string.attention)
						.setMessage(message == null ? "Pagamento realizado com sucesso." : message)
						.setPositiveButton(android.R.string.ok, (dialog, id) -> finish())
						.show();
			} else {
				new AlertDialog
						.Builder(this)
						.setCancelable(false)
						.setTitle(R.string.attention)
						.setMessage(message == null ? "Não foi possível realizar pagamento." : message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		}
	}

	@Override
	protected void onMessage(Message message) {
		// Only PaymentMessage is handled; it carries the asynchronous outcome of the pay request.
		if (message instanceof PaymentMessage) {
			proccessResponsePaymentMessage((PaymentMessage) message);
		}
	}

	private void showOptions() {
		// The server's HTML is loaded with no base URL and decoded as ISO-8859-1.
		detailsWebView.loadDataWithBaseURL(null, paymentOptionsMessage.getBody().html, "text/html", "ISO-8859-1", null);

		// Once this adapter is set, validatePayment passes its adapter check and payment becomes
		// possible.
		ArrayAdapter<String> optionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paymentOptionsMessage.getBody().options);

		optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		optionsSpinner.setAdapter(optionsAdapter);
	}

	private void showKmDialog() {
		View view = getLayoutInflater().inflate(R.layout.payment_km_dialog, null);
		TextView kmStartTextView = view.findViewById(R.id.kmStartTextView);
		EditText kmEditText = view.findViewById(R.id.kmEditText);
		TextView distanceTextView = view.findViewById(R.id.distanceTextView);

		// A null lastKm counts as 0 for both the label and the checks below.
		int lastKm = LangUtil.valueOrElse(paymentOptionsMessage.getBody().lastKm, 0);
		kmStartTextView.setText("KM Inicial: " + lastKm);
		distanceTextView.setVisibility(View.GONE);

		// Runs on every keystroke: it parses the text with the current locale's NumberFormat and
		// subtracts lastKm. With lastKm 1200, typing 1250 shows 50 KM, while 1100 or unparsable
		// text hides the line.
		final Runnable showDistanceRunnable = () -> {
			try {
				String atualKmText = kmEditText.getText().toString().trim();
				if (atualKmText.isEmpty()) {
					distanceTextView.setVisibility(View.GONE);
				} else {
					// intValue drops any fractional part of the parsed number.
					int distancia = NumberFormat.getInstance(LocaleUtil.getCurrent(PaymentActivity.this)).parse(kmEditText.getText().toString()).intValue() - lastKm;
					if (distancia > 0) {
						distanceTextView.setText("Distância Total: " + distancia + " KM");
						distanceTextView.setVisibility(View.VISIBLE);
					} else {
						distanceTextView.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				distanceTextView.setVisibility(View.GONE);
			}
		};

		kmEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showDistanceRunnable.run();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		AlertDialog dialog = new AlertDialog
				.Builder(this)
				.setCancelable(false)
				.setTitle("KM")
				.setView(view)
				.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
					// km stays null when parsing throws, for example on empty text.
					Integer km = null;

					try {
						km = NumberFormat.getInstance(LocaleUtil.getCurrent(PaymentActivity.this)).parse(kmEditText.getText().toString()).intValue();
					} catch (Exception e) {
					}

					// Only a reading strictly above lastKm is sent. Equal, lower or unparsable
					// readings show a toast instead of a new request.
					if (km == null) {
						Toast.makeText(PaymentActivity.this, "KM Atual inválido.", Toast.LENGTH_SHORT).show();
					} else if (km.equals(lastKm)) {
						Toast.makeText(PaymentActivity.this, "KM Atual não pode ser igual ao Último KM.", Toast.LENGTH_SHORT).show();
					} else if (km < lastKm) {
						Toast.makeText(PaymentActivity.this, "KM Atual precisa ser maior que Último KM.", Toast.LENGTH_SHORT).show();
					} else {
						sendPaymentOptionsMessage(km);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();

		UIUtil.addAppStandardWindowFlags(dialog.getWindow());
		// Forces the keyboard open so the focused km field can be typed into at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		kmEditText.requestFocus();

		dialog.show();
	}

	/**
	 * Builds a watcher that shows the digits typed as a one-decimal number. Separators are
	 * stripped and the digits are read as tenths: typing 1, 2, 3 shows 0.1, 1.2, 12.3 (separator
	 * per locale). Typing a separator appends a zero, so 1.2 followed by a comma becomes 1.2,0,
	 * which gives 120 and shows 12.0. The listener receives the raw digit value, ten times the
	 * shown number, such as 123.0 for 12.3.
	 */
	public static TextWatcher createOneDecimalMask(EditText editText, JobActivity.DecimalMaskValueChangeListener listener) {
		return new TextWatcher() {
			String current = "";

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// current holds the text this watcher last wrote, so its own setText does not
					// reformat again.
					if (!s.toString().equals(current)) {
						// The watcher is detached while it rewrites the text and reattached
						// afterwards, so setText does not fire it recursively.
						editText.removeTextChangedListener(this);

						String newString = s.toString();
						if (count != 0) {
							String lastChar = newString.substring(newString.length() - 1);

							if (lastChar.contains(".") || lastChar.contains(",")) {
								newString += "0";
							}
						}

						// If nothing remains after stripping separators, the value falls back to
						// zero.
						double parsed = Double.parseDouble(StringUtil.notEmptyOrElse(newString.replaceAll("[,.]", ""), "0.0"));
						String formatted = new DecimalFormat("0.0").format(parsed / 10.0);

						current = formatted;
						editText.setText(formatted);
						editText.setSelection(formatted.length());
						editText.addTextChangedListener(this);

						if (listener != null) {
							listener.execute(parsed);
						}
					}
				} catch (Exception e) {
					// Any exception is logged and swallowed, so a bad keystroke does not crash the
					// screen.
					Log.e(TAG, "erro inesperado", e);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Closes the loading dialog opened after the successful post. Success closes the screen on OK;
	 * failure leaves it open so the driver can retry.
	 */
	private void proccessResponsePaymentMessage(PaymentMessage responsePaymentMessage) {
		dismissLoadingProgressDialog();

		String message = responsePaymentMessage.getBody().message;

		if (responsePaymentMessage.getBody().success) {
			new AlertDialog
					.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.attention)
					.setMessage(message == null ? "Pagamento realizado com sucesso." : message)
					.setPositiveButton(android.R.string.ok, (dialog, id) -> finish())
					.show();
		} else {
			new AlertDialog
					.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.attention)
					.setMessage(message == null ? "Não foi possível realizar pagamento." : message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}

	/**
	 * The up arrow enabled in onCreate closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Reuses a single dialog: it dismisses any visible one before showing the new message.
	 * Exceptions are logged and not rethrown.
	 */
	private void showLoadingProgressDialog(String message) {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(PaymentActivity.this, 0);
			}

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			progressDialog.setCancelable(false);
			progressDialog.setTitle(R.string.wait);
			progressDialog.setMessage(message);
			progressDialog.show();
		} catch (Exception e) {
			Log.e(TAG, "erro inesperado", e);
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	private void dismissLoadingProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
