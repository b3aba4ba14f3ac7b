// Stand-in for the card-terminal SDK's ZoopTerminal, not the SDK: the simulated terminal under a charge or a void. Its card reader holds one test card that it reads about 1.5 s after the read starts; it encrypts nothing and masks the card number wherever the number would leave the reader.
package com.welvetix.api.terminal;

import com.welvetix.api.ZoopAPI;
import com.welvetix.cardreader.driver.CardReaderDriver;
import com.welvetix.commons.ZLog;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoopTerminal {
	/** Card number of the stand-in reader's one card (a common test number). */
	private static final String CARD_PAN = "4111111111111111";
	private static final String CARD_TRACK2 = CARD_PAN + "=30122010000000000000";

	private static final long CARD_READ_AFTER_MS = 1500;
	private static final long READ_PRETIMEOUT_MS = 45000;
	private static final long READ_TIMEOUT_MS = 60000;

	protected ApplicationDisplayListener applicationDisplayListener = null;
	protected CardReaderDriver cardReader = null;
	protected volatile Boolean cancelled = false;
	protected volatile boolean abortable = false;
	protected int responseCode;
	protected int abortReasonCode;

	/** Amount in cents, 12 digits; a void reads the card with no amount. */
	protected String amountString = "000000000000";

	private volatile long readStartedAt;
	private boolean readingShown;

	/** The EMV applications as "<acquirer prefix><2-digit application index>". */
	protected JSONObject getCardConfig() throws JSONException {
		return new JSONObject().put("emvApplicationsParameters", new JSONArray().put("101").put("102").put("201"));
	}

	protected Vector<String> getApplicationsByPrefix(JSONArray applications, String prefix) throws JSONException {
		Vector<String> found = new Vector<>();
		for (int i = 0; i < applications.length(); i++) {
			String application = applications.getString(i);
			if (application.startsWith(prefix))
				found.add(application.substring(prefix.length()));
		}
		return found;
	}

	protected void prepareTerminal() {
		ZLog.t(677902);
		readStartedAt = System.currentTimeMillis();
		readingShown = false;
	}

	/** Sends the read-card command; the stand-in reader takes any command (0). */
	protected int sendVoidRequest(String command) {
		ZLog.t(677903, command);
		return 0;
	}

	/**
	 * 1 while no card is there (or after a cancel), 2 once with a progress text in message, then 0
	 * with the card output "responseCode;track2;pan" appended to cardData.
	 */
	protected int pollCardReading(StringBuffer cardData, StringBuffer message) {
		if (cancelled || System.currentTimeMillis() - readStartedAt < CARD_READ_AFTER_MS)
			return 1;

		if (!readingShown) {
			readingShown = true;
			message.setLength(0);
			message.append("Lendo o cartão...");
			return 2;
		}

		cardData.append("00;").append(CARD_TRACK2).append(';').append(CARD_PAN);
		return 0;
	}

	protected void stopReadingCard() {
		ZLog.t(677904);
	}

	/** Ends the card read with the given reason while the operation can still be aborted. */
	protected void requestAbortCharge(int reasonCode) {
		if (abortable) {
			abortReasonCode = reasonCode;
			cancelled = true;
		}
	}

	protected boolean isWaitTimeout() {
		return System.currentTimeMillis() - readStartedAt > READ_PRETIMEOUT_MS;
	}

	protected boolean isTimedOut() {
		return System.currentTimeMillis() - readStartedAt > READ_TIMEOUT_MS;
	}

	protected void finishVoid() {
		ZLog.t(677905);
		abortable = false;
	}

	protected void setStep(int step) {
		ZLog.t(677906, step);
	}

	protected String getAmountString() {
		return amountString;
	}

	/** The stand-in reader does not encrypt, so the number comes back as read. */
	protected String decryptPan(String encryptedPan, int[] panLength) {
		panLength[0] = encryptedPan.length();
		return encryptedPan;
	}

	protected String getEncryptionKey() {
		return ZoopAPI.getInstance().getPublishableKey();
	}

	protected void showCardMessage(TerminalMessageType messageType, String message) {
		showTerminalMessageInApplication(message, messageType);
		if (null != cardReader)
			cardReader.displayMessage(message);
	}

	protected void showMultilineMessage(String[] lines) {
		if (null != cardReader)
			cardReader.displayMessage(String.join("\n", lines));
	}

	protected void handleVoidError(ZoopTerminalException e) {
		abortable = false;
		if (null != cardReader)
			cardReader.displayMessage(e.getExceptionExplanationMessageToShowOnTerminal());
		if (cancelled)
			onVoidCancelled();
	}

	/** The track with its card number masked. */
	protected static String buildEncryptedTrack(String track2, String pan, int panLength) {
		return mask(pan) + track2.substring(panLength);
	}

	/** The card number masked; the stand-in has no key to encrypt with. */
	protected static String encryptCardNumber(String pan, String key) {
		return mask(pan);
	}

	private static String mask(String pan) {
		StringBuilder sb = new StringBuilder(pan.substring(0, 4));
		for (int i = 8; i < pan.length(); i++)
			sb.append('*');
		return sb.append(pan.substring(pan.length() - 4)).toString();
	}

	protected void onVoidCancelled() {
	}

	public void setApplicationDisplayListener(ApplicationDisplayListener appDisplayListener) {
		this.applicationDisplayListener = appDisplayListener;
	}

	public void showTerminalMessageInApplication(String message, TerminalMessageType messageType) {
		if (null != this.applicationDisplayListener)
			this.applicationDisplayListener.showMessage(message, messageType);
	}
}
