// Stand-in for the card-terminal SDK's ZoopTerminalPayment, not the SDK: a card charge on the simulated terminal. It runs on its own thread, shows its messages through the display listener and, with the payment service unpaid, ends in paymentFailed; an abort while the card is awaited ends in paymentAborted.
package com.welvetix.api.terminal;

import com.welvetix.api.ZoopAPI;
import com.welvetix.cardreader.driver.CardReaderDriver;
import com.welvetix.commons.Extras;
import com.welvetix.commons.IOConnectionManager;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopCardUtils;
import com.welvetix.commons.ZoopSession;
import com.welvetix.commons.ZoopSessionHTTPJSONResponseException;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class ZoopTerminalPayment extends ZoopTerminal {
	public static final int CHARGE_TYPE_CREDIT = 1;
	public static final int CHARGE_TYPE_DEBIT = 2;

	/** Abort reason of a cancel asked for by the user. */
	private static final int ABORT_REASON_USER = 8781024;

	private TerminalPaymentListener terminalPaymentListener = null;

	public void setTerminalPaymentListener(TerminalPaymentListener listener) {
		this.terminalPaymentListener = listener;
	}

	/** Returns at once; exactly one of paymentSuccessful, paymentFailed or paymentAborted ends the charge. */
	public void charge(BigDecimal amount, final int chargeType) {
		final int cents = amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValue();
		amountString = Extras.leftPadZerosInteger(cents, 12);
		cancelled = false;
		new Thread(() -> runCharge(cents, chargeType), "ChargeThread").start();
	}

	/** Asynchronous: while the card is awaited the charge ends in paymentAborted, later it runs to its end. */
	public void requestAbortCharge() {
		requestAbortCharge(ABORT_REASON_USER);
	}

	private void runCharge(int cents, int chargeType) {
		try {
			abortable = true;
			terminalPaymentListener.currentChargeCanBeAbortedByUser(true);
			showTerminalMessageInApplication("Conectando ao terminal...", TerminalMessageType.WAIT);
			cardReader = new CardReaderDriver(IOConnectionManager.getInstance().getZoopTerminalIOConnection(ZoopAPI.getApplicationContext(), true, null, applicationDisplayListener));

			StringBuffer cardData = new StringBuffer();
			int result = cancelled ? 1 : readCard(cardData);
			if (cancelled) {
				abortable = false;
				showCardMessage(TerminalMessageType.WAIT, "Operação cancelada");
				terminalPaymentListener.paymentAborted();
				return;
			}
			if (0 != result)
				throw new ZoopTerminalException(677449, 8781028, 1005);

			abortable = false;
			terminalPaymentListener.currentChargeCanBeAbortedByUser(false);
			showCardMessage(TerminalMessageType.WAIT, "Processando...");

			JSONObject card = new JSONObject();
			ZoopCardUtils.getCardInformationFromGetCardOutput(cardData, card);
			int[] panLength = new int[1];
			String pan = decryptPan(card.getString("encrypted_pan"), panLength);

			JSONObject paymentMethod = new JSONObject();
			paymentMethod.put("track2", buildEncryptedTrack(card.getString("raw_track_2"), pan, panLength[0]));
			paymentMethod.put("encrypted_card_number", encryptCardNumber(pan, getEncryptionKey()));
			JSONObject body = new JSONObject();
			body.put("amount", cents);
			body.put("payment_type", chargeType == CHARGE_TYPE_CREDIT ? "credit" : "debit");
			body.put("payment_method", paymentMethod);

			String url = Extras.getURL("zoopChargeEndpoint").replace("MARKETPLACE_ID", String.valueOf(ZoopAPI.getInstance().getMarketplaceId()));
			JSONObject transaction = ZoopSession.getInstance().postSynchronousRESTRequest(url, ZoopAPI.getInstance().getPublishableKey(), body);

			showCardMessage(TerminalMessageType.ACTION_REMOVE_CARD, "Aprovado. Retire o cartão");
			terminalPaymentListener.paymentSuccessful(transaction);

		} catch (ZoopSessionHTTPJSONResponseException e) {
			abortable = false;
			if (null != cardReader)
				cardReader.displayMessage("Nao autorizada");
			if (null != applicationDisplayListener)
				applicationDisplayListener.showMessage("Transação não autorizada", TerminalMessageType.ACTION_REMOVE_CARD, "Retire o cartão");
			terminalPaymentListener.paymentFailed(e.getJSONResponse());

		} catch (Exception e) {
			ZLog.exception(677950, e);
			abortable = false;
			if (cancelled) {
				terminalPaymentListener.paymentAborted();
				return;
			}
			ZoopTerminalException zte = e instanceof ZoopTerminalException ? (ZoopTerminalException) e : new ZoopTerminalException(677950, 8781050);
			showTerminalMessageInApplication(zte.getExceptionExplanationMessageToShowOnTerminal(), TerminalMessageType.WAIT);
			terminalPaymentListener.paymentFailed(zte.getPaymentFailedJSONObject());
		}
	}

	/** Polls the reader until it returns the card, the charge is aborted or the read times out. */
	private int readCard(StringBuffer cardData) throws InterruptedException {
		prepareTerminal();
		showCardMessage(TerminalMessageType.ACTION_INSERT_CARD, "Insira ou passe o cartão");
		StringBuffer message = new StringBuffer();
		int result;
		int attempt = 0;
		do {
			ZoopCardUtils.sleepPoolingTerminal(attempt++);
			result = pollCardReading(cardData, message);
			if (2 == result)
				showTerminalMessageInApplication(message.toString(), TerminalMessageType.WAIT);
		} while ((1 == result || 2 == result) && !cancelled && !isTimedOut());
		stopReadingCard();
		return result;
	}
}
