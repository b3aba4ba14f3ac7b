/*
 * Loads the job named by the QRU extra, shows its price, discount and total, and collects a
 * security code that is saved with the job before the screen returns RESULT_OK. For a
 * pre-registered card or the PayPal type, the typed code must match the job's own code. For a
 * typed card, the card comes from CreditCardDataActivity and the entered code becomes its CVV. The
 * creditCard field is filled in onCreate from a saved entry or later by onActivityResult, and
 * confirm uses it to pick between these two paths. When the job asks for it, a driver rating is
 * required unless the opt-out box is ticked.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.valueobject.CreditCard;
import br.com.raldazo.taxifonedriver.valueobject.PriceCreditCard;
import br.com.raldazo.taxifonedriver.valueobject.PriceSecCode;

import java.util.Locale;

public class JobSecCodeFinishActivity extends MessageAwareActivity {
	public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
	public static final String EXTRA_IN_PAYMENT_TYPE = "EXTRA_IN_PAYMENT_TYPE";

	/**
	 * Payment type values read from EXTRA_IN_PAYMENT_TYPE; a missing extra means a pre-registered
	 * card.
	 */
	public static final int PAYMENT_TYPE_CARD_PRE = 0;
	public static final int PAYMENT_TYPE_CARD_TYPED = 1;
	public static final int PAYMENT_TYPE_PAYPAL = 2;

	/**
	 * Used both for the automatic card prompt and for the change-card button, so onActivityResult
	 * handles both the same way.
	 */
	private static final int REQUEST_CODE_GET_CARD_DATA = 0;

	private static final String TAG = JobSecCodeFinishActivity.class.getSimpleName();

	private int paymentType;
	private Job job;
	/**
	 * Set only on the typed-card path, either from the job's saved entry for the current total or
	 * from the card data screen; while it is null, confirm checks the code against the job
	 * instead.
	 */
	private CreditCard creditCard;

	private EditText secCodeEditText;
	private TextView priceTextView;
	private TextView discountTextView;
	private TextView totalPriceTextView;
	private TextView cardTextView;
	private Button changeCardDataButton;

	private TextView driverRatingTextView;
	private RatingBar ratingBar;
	private CheckBox willNotRateCheckBox;

	public static Intent intent(String qru, int paymentType, Context context) {
		Intent intent = new Intent(context, JobSecCodeFinishActivity.class);
		intent.putExtra(EXTRA_IN_QRU, qru);
		intent.putExtra(EXTRA_IN_PAYMENT_TYPE, paymentType);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_seccode_finish_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		priceTextView = findViewById(R.id.priceTextView);
		discountTextView = findViewById(R.id.discountTextView);
		totalPriceTextView = findViewById(R.id.totalPriceTextView);
		cardTextView = findViewById(R.id.cardTextView);
		secCodeEditText = findViewById(R.id.secCodeEditText);
		changeCardDataButton = findViewById(R.id.changeCardDataButton);

		driverRatingTextView = findViewById(R.id.driverRatingTextView);
		ratingBar = findViewById(R.id.ratingBar);
		willNotRateCheckBox = findViewById(R.id.willNotRateCheckBox);

		paymentType = getIntent().getIntExtra(EXTRA_IN_PAYMENT_TYPE, PAYMENT_TYPE_CARD_PRE);

		job = Job.findByQru(getIntent().getStringExtra(EXTRA_IN_QRU));

		//Se for isento de desconto, somente o preço total é exibido.
		if ((LangUtil.valueOrElse(job.getDiscountPercent(), 0.0) == 0.0) && (LangUtil.valueOrElse(job.getDiscountValue(), 0.0) == 0.0)) {
			// A null discount counts as 0.0, so a job with percent null and value 0.0 shows only
			// the total line.
			priceTextView.setVisibility(View.GONE);
			discountTextView.setVisibility(View.GONE);
		} else {

            //Se não for isento de desconto, o preço normal é exibido
            priceTextView.setText(String.format(new Locale("pt", "BR"), "Valor: R$%.2f", job.getPrice()));

			//Se tem desconto PERCENTUAL ("%")
			if (LangUtil.valueOrElse(job.getDiscountPercent(), 0.0) != 0) {
				//Exibe o desconto em percentual
				discountTextView.setText(String.format(new Locale("pt", "BR"), "Desconto: %.2f%%", job.getDiscountPercent()));

			//Se não tem desconto PERCENTUAL...
			} else if (LangUtil.valueOrElse(job.getDiscountValue(), 0.0) != 0){
				//...exibe desconto em R$
				discountTextView.setText(String.format(new Locale("pt", "BR"), "Desconto: R$%.2f", job.getDiscountValue()));
			}

        }

		// The pt-BR locale uses a decimal comma, so a total of 12.5 is shown as "R$12,50".
		totalPriceTextView.setText(String.format(new Locale("pt", "BR"), "Valor Total: R$%.2f", job.getTotalPrice()));

		// The card text and the code hint come from the job, and the hint falls back to a default
		// label when the job gives no code name.
		if (paymentType == PAYMENT_TYPE_CARD_PRE) {
			cardTextView.setText("Cartão: " + job.getCcNumber());
			secCodeEditText.setHint(LangUtil.valueOrElse(job.getCcCodeName(), "Código de Segurança"));
		}

		if (paymentType == PAYMENT_TYPE_PAYPAL) {
			cardTextView.setText("Conta Paypal: " + job.getCcNumber());
			secCodeEditText.setHint(LangUtil.valueOrElse(job.getCcCodeName(), "3 primeiros dígitos do CPF"));
		}

		if (paymentType == PAYMENT_TYPE_CARD_PRE || paymentType == PAYMENT_TYPE_PAYPAL) {
			changeCardDataButton.setVisibility(View.GONE);

			// When an entry was already saved for this total, its code is filled in so the user
			// does not type it again.
			PriceSecCode priceSecCode = job.getPriceSecCode(job.getTotalPrice());
			if (priceSecCode != null) {
				secCodeEditText.setText(priceSecCode.getSecCode());
			}

			// The keyboard is hidden as soon as the text equals the job's code, for example when
			// the last correct digit is typed.
			secCodeEditText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable s) {
					//Se o código digitado for igual ao Código de Segurança do job...
					if (s.toString().equals(job.getCcCode())) {
						//Fecha o teclado
						DeviceUtil.hideKeyboard(JobSecCodeFinishActivity.this);
					}
				}
			});

			DeviceUtil.showKeyboard(this);
		}

		if (paymentType == PAYMENT_TYPE_CARD_TYPED) {
			secCodeEditText.setHint("Código de Segurança");

			changeCardDataButton.setVisibility(View.GONE);

			// Reuses a card already saved for this total; otherwise the card data screen opens at
			// once with no card.
			PriceCreditCard priceCreditCard = job.getPriceCreditCard(job.getTotalPrice());
			creditCard = (priceCreditCard == null) ? null : priceCreditCard.getCreditCard();
			if (creditCard == null) {
				startActivityForResult(CreditCardDataActivity.intent(job.getQru(), null, this), REQUEST_CODE_GET_CARD_DATA);
			} else {
				secCodeEditText.setText(creditCard.getCvv());

				showCreditCard();
			}
		}

		// The button is visible only after showCreditCard, and it passes the current card so the
		// data screen can edit it.
		changeCardDataButton.setOnClickListener(v -> startActivityForResult(CreditCardDataActivity.intent(job.getQru(), creditCard, this), REQUEST_CODE_GET_CARD_DATA));

		if (job.isAskDriverRating()) {
			// A null rating becomes 0 and anything above 5 is clamped, so 7 shows as 5 stars.
			float rating = (job.getRating() == null) ? 0 : job.getRating().floatValue();
			if (rating > 5) {
				rating = 5;
			}
			ratingBar.setRating(rating);
			// The opt-out box appears only when the job allows the driver not to be rated.
			if (!job.isShowNotRate()) {
				willNotRateCheckBox.setVisibility(View.GONE);
			}
		} else {
			driverRatingTextView.setVisibility(View.GONE);
			ratingBar.setVisibility(View.GONE);
			willNotRateCheckBox.setVisibility(View.GONE);
		}

		findViewById(R.id.cancelButton).setOnClickListener(v -> finish());
		findViewById(R.id.confirmButton).setOnClickListener(v -> confirm());
	}

	/**
	 * Every digit except the last four is replaced with X and other characters are kept, so "4111
	 * 1111 1111 1111" becomes "XXXX XXXX XXXX 1111". The number needs at least four characters, or
	 * substring throws.
	 */
	private void showCreditCard() {
		String cardNumber = creditCard.getNumber();
		String cardLast4Digits = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
		String cardNumberAsterisk = cardNumber.replaceAll("\\d", "X");
		cardNumber = cardNumberAsterisk.substring(0, cardNumberAsterisk.length() - 4) + cardLast4Digits;

		cardTextView.setText("Cartão: " + cardNumber);
		changeCardDataButton.setVisibility(View.VISIBLE);
	}

	private void confirm() {
		DeviceUtil.hideKeyboard(this);

		String secCode = secCodeEditText.getText().toString();

		// A code made only of spaces is rejected as empty, but a non-blank code is stored
		// untrimmed.
		if (secCode.trim().isEmpty()) {
			Toast.makeText(this, "O campo Código de Segurança é obrigatório.", Toast.LENGTH_SHORT).show();
			return;
		}

		//Sem cartão digitado, o código deve conferir com o do job
		if ((creditCard == null) && !secCode.equals(job.getCcCode())) {

			// The message depends on the type, because PayPal jobs ask for CPF digits instead of a
			// card code.
			if (paymentType == PAYMENT_TYPE_PAYPAL) {
				Toast.makeText(this, "3 primeiros dígitos do CPF incorretos.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Código de Segurança inválido.", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// A rating of 0 is refused unless the user ticked the opt-out box. The bar value is
		// truncated, so 3.5 is stored as 3.
		if (job.isAskDriverRating() && !willNotRateCheckBox.isChecked()) {
			if (ratingBar.getRating() == 0) {
				Toast.makeText(this, "Selecione uma avaliação para o motorista.", Toast.LENGTH_SHORT).show();
				return;
			}
			job.setRating((int) ratingBar.getRating());
		}

		// Without a card, the code is stored with the total and both payment field prices; with a
		// card, the code becomes its CVV and the whole card is stored.
		if (creditCard == null) {
			job.addToSignedPriceSecCodes(job.getTotalPrice(), job.getPaymentField1Price(), job.getPaymentField2Price(), secCode);
		} else {
			//Seta o cvv no CC digitado
			creditCard.setCvv(secCode);
			//O cartão assinado é adicionado no objeto Job
			job.addToSignedPriceCreditCards(job.getTotalPrice(), job.getPaymentField1Price(), job.getPaymentField2Price(), creditCard);
		}

		// The job is saved before the result is set, so the caller receives RESULT_OK with an
		// empty intent only after the data is stored.
		job.save();

		setResult(RESULT_OK, new Intent());
		finish();
	}

	/**
	 * On OK, the returned card replaces the current one and is shown. On cancel, the screen closes
	 * only when no card exists yet, so cancelling a change keeps the earlier card.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Retorno da tela de dados do cartão
		if (requestCode == REQUEST_CODE_GET_CARD_DATA) {
			//Se o cartão foi confirmado (resultCode == -1)...
			if (resultCode == RESULT_OK) {
				//Lê o cartão digitado na tela de dados do cartão
				creditCard = (CreditCard) data.getSerializableExtra("EXTRA_OUT_CREDIT_CARD");
				//Mostra o CC na tela de JobSecCodeFinishActivity
				showCreditCard();
			} else {
				//Se a tela "Dados do Cartão" foi cancelada sem haver cartão...
				if (creditCard == null) {
					finish();
				}
			}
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
}
