/*
 * Builds the messages the driver app sends and turns incoming JSON back into message objects. Each
 * factory method makes a message and gives it a header from createHeader, which takes a fresh ID
 * from Preferences, the device's ANDROID_ID, the current time and the stored company. Most
 * variants also attach the last known location, unless the stored driver status is "FORA DE
 * SERVICO". Incoming messages arrive as a header JSON and a body JSON, as two strings or inside a
 * map, and the header's type picks the concrete class and body type to parse. messageToJson
 * serializes a message for sending.
 */
package br.com.raldazo.taxifonedriver.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.action.OnPendenciesMessageAction;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.message.AcknowledgeMessage;
import br.com.raldazo.taxifonedriver.message.ApiErrorMessage;
import br.com.raldazo.taxifonedriver.message.CarQueueMessage;
import br.com.raldazo.taxifonedriver.message.CarQueueRemoveMessage;
import br.com.raldazo.taxifonedriver.message.CarQueueRequestMessage;
import br.com.raldazo.taxifonedriver.message.CheckInMessage;
import br.com.raldazo.taxifonedriver.message.ConfigMessage;
import br.com.raldazo.taxifonedriver.message.ConfigRequestMessage;
import br.com.raldazo.taxifonedriver.message.DownstreamTestMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.message.ImageMessage;
import br.com.raldazo.taxifonedriver.message.JobLogMessage;
import br.com.raldazo.taxifonedriver.message.JobMessage;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.LocationMessage;
import br.com.raldazo.taxifonedriver.message.LoginMessage;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.message.LogoffMessage;
import br.com.raldazo.taxifonedriver.message.LogoutMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.MessageHeader;
import br.com.raldazo.taxifonedriver.message.MessageToBaseMessage;
import br.com.raldazo.taxifonedriver.message.NetworkTrafficMessage;
import br.com.raldazo.taxifonedriver.message.PaListMessage;
import br.com.raldazo.taxifonedriver.message.PaymentMessage;
import br.com.raldazo.taxifonedriver.message.PaymentOptionsMessage;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.message.ProfileMessage;
import br.com.raldazo.taxifonedriver.message.RegistryMobileMessage;
import br.com.raldazo.taxifonedriver.message.ReportMessage;
import br.com.raldazo.taxifonedriver.message.RequestDriverPasswordMessage;
import br.com.raldazo.taxifonedriver.message.RequestJobMessage;
import br.com.raldazo.taxifonedriver.message.RequestPaListMessage;
import br.com.raldazo.taxifonedriver.message.RequestReportMessage;
import br.com.raldazo.taxifonedriver.message.SelectPendencyMessage;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.message.TaximeterLogMessage;
import br.com.raldazo.taxifonedriver.message.TextMessage;
import br.com.raldazo.taxifonedriver.message.TextResponseMessage;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.util.DateUtil;
import br.com.raldazo.taxifonedriver.util.DoubleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.valueobject.CreditCard;
import br.com.raldazo.taxifonedriver.valueobject.LocationSerializable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MessageBuilder {

	/**
	 * Written into the source field of every header this class builds, including the headers of
	 * location and origin variants, since they all start from createHeader.
	 */
	private static final String MESSAGE_SOURCE = "ANDROID";
	/**
	 * Log tag used only by the parsing path when a message cannot be read.
	 */
	private static String TAG = MessageBuilder.class.getSimpleName();

	// Always the application context; the constructor argument is ignored
	private Context context = TaxifoneDriverApplication.getContext();

	public MessageBuilder(Context context) {
	}

	/**
	 * Static shortcut that passes the application context, which gives the same result as calling
	 * the constructor with any other context.
	 */
	public static MessageBuilder create() {
		return new MessageBuilder(TaxifoneDriverApplication.getContext());
	}

	/**
	 * Base for every outgoing header. Each call uses up one message ID from Preferences, so
	 * building a message and then dropping it still moves the counter. The origin ID starts as an
	 * empty string and is replaced only by the origin variants or by createTextResponseMessage.
	 * The company, license key and remote ID are filled in only when Preferences holds a company;
	 * otherwise those header fields stay at their defaults.
	 */
	private MessageHeader createHeader(String messageType) {
		MessageHeader header = new MessageHeader();
		header.setMessageType(messageType);
		header.setSource(MESSAGE_SOURCE);
		header.setMessageId(Long.toString(getNextMessageId()));
		header.setDate(Calendar.getInstance().getTimeInMillis());
		header.setMobileId(getDeviceUniqueId());
		header.setMessageOriginId("");

		Company company = Preferences.getInstance(context).getCompany();
		if (company != null) {
			header.setCompany(company.getCompanyId());
			header.setTaxifoneLicenseKey(company.getLicenseKey());
			header.setRemoteId(company.getRemoteId());
		}
		return header;
	}

	private MessageHeader createHeaderWithLocation(String messageType, Location location) {
		MessageHeader header = createHeader(messageType);

		if (location != null) {
			header.setLocationAccuracy(DoubleUtil.round(DoubleUtil.toDouble(location.getAccuracy(), 0D), 1));
			header.setLocationBearing(DoubleUtil.round(DoubleUtil.toDouble(location.getBearing(), 0D), 1));
			header.setLocationTime(location.getTime());
			// The float constant 3.6f is widened to double before multiplying, so 10 m/s gives a
			// product just under 36. Rounding to one decimal then reports 36.0.
			header.setLocationSpeed(DoubleUtil.round((double) location.getSpeed() * 3.6f, 1)); // m/s para km/h

			header.setLocationLatitude(String.valueOf(location.getLatitude()));
			header.setLocationLongitude(String.valueOf(location.getLongitude()));
		}
		return header;
	}

	/**
	 * Used by most factory methods. It reads the last location from TaxifoneLocationService only
	 * when the stored status is not exactly "FORA DE SERVICO". A null status fails the equals
	 * test, so the location is still fetched.
	 */
	private MessageHeader createHeaderWithLocation(String messageType) {
		Location location = null;
		boolean status = !"FORA DE SERVICO".equals(Preferences.getInstance().getTaxifoneDriverStatus());
		if (status)
			location = TaxifoneLocationService.getLastLocation();
		return createHeaderWithLocation(messageType, location);
	}

	/**
	 * Links a reply to the message it answers by copying that message's ID into messageOriginId. A
	 * null origin leaves the empty string set by createHeader. A non-null origin must carry a
	 * header.
	 */
	private MessageHeader createHeaderWithOrigin(String messageType, Message message) {
		MessageHeader header = createHeader(messageType);
		if (message != null) {
			header.setMessageOriginId(message.getHeader().getMessageId());
		}
		return header;
	}

	@SuppressLint("HardwareIds")
	private String getDeviceUniqueId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private long getNextMessageId() {
		return Preferences.getInstance(context).getNextMessageId();
	}

	/**
	 * The Firebase instance token is passed to the server at registration so it can push messages
	 * back to this device.
	 */
	private String getMessagingServiceToken() {
		return FirebaseInstanceId.getInstance().getToken();
	}

	/**
	 * The header is first filled from the stored company, then overwritten with the company given
	 * here. This lets registration target a company that has not yet been saved in Preferences.
	 * When the argument is null, the stored company's values, if any, remain.
	 */
	public RegistryMobileMessage createRegistryMobileMessage(Company company) {
		RegistryMobileMessage message = new RegistryMobileMessage(getMessagingServiceToken());
		message.setHeader(createHeader("RegistryMobileMessage"));

		MessageHeader header = message.getHeader();
		if (company != null) {
			header.setCompany(company.getCompanyId());
			header.setTaxifoneLicenseKey(company.getLicenseKey());
			header.setRemoteId(company.getRemoteId());
		}

		return message;
	}

	/**
	 * The login header has no location. Alongside the credentials, the body carries an IMEI value
	 * kept in Preferences and the app's version code.
	 */
	public LoginMessage createLoginMessage(String qru, String password, Boolean isLoginByScan) {
		LoginMessage message = new LoginMessage(qru, password, isLoginByScan, Preferences.getInstance(context).getVersion214Imei(), TaxifoneDriverApplication.getInstance().getAppVersionCode());
		message.setHeader(createHeader("LoginMessage"));
		return message;
	}

	/**
	 * Acknowledges a received message by pointing its origin ID at that message. It has no body
	 * and no location.
	 */
	public AcknowledgeMessage createAcknowledgeMessage(Message originMessage) {
		AcknowledgeMessage message = new AcknowledgeMessage();
		message.setHeader(createHeaderWithOrigin("AcknowledgeMessage", originMessage));
		return message;
	}

	/**
	 * Unlike the other location-bearing messages, the header location here comes from the
	 * lastLocation argument and not from the service, so it is attached whatever the driver status
	 * is. The body records the stored status and the number of pending outbound items from
	 * OnPendenciesMessageAction. The taximeter and fine fused locations, and the taximeter totals,
	 * are set only when their inputs are non-null. The log and seconds-between-locations fields
	 * are always assigned, even when null.
	 */
	public LocationMessage createLocationMessage(Location lastLocation, Location taximeterLocation, Location fineLocation, String log, Integer secsBetweenLocations, TaximeterJobData taximeterJobData) {
		String status = Preferences.getInstance(context).getTaxifoneDriverStatus();
		int outBoxSize = OnPendenciesMessageAction.getPendencies().size();
		LocationMessage message = new LocationMessage(status, outBoxSize);
		LocationMessage.LocationMessageBody body = message.getBody();

		if (taximeterLocation != null) {
			body.inputLocation = LocationSerializable.fromLocation(taximeterLocation);
		}
		if (fineLocation != null) {
			body.fineFusedLocation = LocationSerializable.fromLocation(fineLocation);
		}
		body.log = log;
		body.secsBetweenLocations = secsBetweenLocations;
		if (taximeterJobData != null) {
			body.taximeterStoppedTime = taximeterJobData.getTotalStoppedTime();
			body.taximeterDistanceFlag1 = taximeterJobData.getTotalDistanceFlag1Rounded();
			body.taximeterDistanceFlag2 = taximeterJobData.getTotalDistanceFlag2Rounded();
			body.taximeterPrice = taximeterJobData.getTotalCostRounded();
		}
		message.setHeader(createHeaderWithLocation("LocationMessage", lastLocation));
		return message;
	}

	public DownstreamTestMessage createDownstreamTestMessage() {
		DownstreamTestMessage message = new DownstreamTestMessage();
		message.setHeader(createHeaderWithLocation("DownstreamTestMessage"));
		return message;
	}

	public StatusMessage createStatusMessage(String currentStatus) {
		StatusMessage message = new StatusMessage(currentStatus);
		message.setHeader(createHeaderWithLocation("StatusMessage"));
		return message;
	}

	public CheckInMessage createCheckInMessage(String newStatus) {
		CheckInMessage message = new CheckInMessage(newStatus);
		message.setHeader(createHeaderWithLocation("CheckInMessage"));
		return message;
	}

	public JobMessage createJobMessage() {
		JobMessage message = new JobMessage();
		message.setHeader(createHeaderWithLocation("JobMessage"));
		return message;
	}

	/**
	 * The four trailing nulls leave the forecast, price, total price and rating slots empty; only
	 * the job code and status are sent.
	 */
	public JobUpdateMessage createJobUpdateMessage(String qru, String status) {
		JobUpdateMessage message = new JobUpdateMessage(qru, status, null, null, null, null);
		message.setHeader(createHeaderWithLocation("JobUpdateMessage"));
		return message;
	}

	/**
	 * Same as the two-argument form, with the passenger ID added to the body after construction.
	 */
	public JobUpdateMessage createJobUpdateMessage(String qru, String status, String passengerId) {
		JobUpdateMessage message = new JobUpdateMessage(qru, status, null, null, null, null);
		message.setHeader(createHeaderWithLocation("JobUpdateMessage"));
		message.getBody().setPassengerId(passengerId);
		return message;
	}

	/**
	 * Fixed status "Sem Resposta", built with the three-argument constructor, which takes a count
	 * in place of the price fields.
	 */
	public JobUpdateMessage createJobUpdateMessageNoAnswer(String qru, int count) {
		JobUpdateMessage message = new JobUpdateMessage(qru, "Sem Resposta", count);
		message.setHeader(createHeaderWithLocation("JobUpdateMessage"));
		return message;
	}

	/**
	 * Fixed status "Previsao", with the forecast value in the third constructor slot, where the
	 * finish message passes null.
	 */
	public JobUpdateMessage createJobStatusMessageForecast(String qru, Integer forecast) {
		JobUpdateMessage message = new JobUpdateMessage(qru, "Previsao", forecast, null, null, null);
		message.setHeader(createHeaderWithLocation("JobUpdateMessage"));
		return message;
	}

	/**
	 * Builds the job-closing update with status "Finalizada" and the job's price, total price and
	 * rating. jobPassengers must not be null, because its size is read directly. Only the first
	 * four passengers are reported, in list order. A fifth is ignored.
	 */
	public JobUpdateMessage createJobUpdateMessageFinish(Job job, List<JobPassenger> jobPassengers, TaximeterJobData taximeterJobData) {
		JobUpdateMessage message = new JobUpdateMessage(
				job.getQru(),
				"Finalizada",
				null,
				job.getPrice(),
				job.getTotalPrice(),
				job.getRating());
		message.setHeader(createHeaderWithLocation("JobUpdateMessage"));
		JobUpdateMessage.JobUpdateMessageBody body = message.getBody();
		body.setPaymentType(job.getSelectedPaymentType());
		body.setVoucher(job.getVoucher());

		// Each extra payment price is sent only when the matching field name is non-empty. With a
		// field name of "" the price is left out even if it is set.
		if (!StringUtil.isNullOrEmpty(job.getPaymentField1())) {
			body.setPaymentField1Price(job.getPaymentField1Price());
		}
		if (!StringUtil.isNullOrEmpty(job.getPaymentField2())) {
			body.setPaymentField2Price(job.getPaymentField2Price());
		}
		if (!StringUtil.isNullOrEmpty(job.getPaymentField3())) {
			body.setPaymentField3Price(job.getPaymentField3Price());
		}

		// For a typed card payment, the card details come from the card object that the job
		// resolves for the total price, and they are copied into the body field by field.
		if (Job.isPaymentTypeCardTyped(job.getSelectedPaymentType())) {
			CreditCard creditCard = job.getPriceCreditCard(job.getTotalPrice()).getCreditCard();
			body.setCcNumber(creditCard.getNumber());
			body.setCcBrand(creditCard.getNetwork());
			body.setCcExpiration(creditCard.getExpiration());
			body.setCcCode(creditCard.getCvv());
			body.setCcHolder(creditCard.getHolder());
		}

		if (Job.isPaymentTypeRecebaaki(job.getSelectedPaymentType())) {
			body.setRecebaakiTransaction(job.getRecebaakiTransaction());
		}

		if (jobPassengers.size() > 0) {
			JobPassenger passenger = jobPassengers.get(0);
			// Embark and disembark times become Unix timestamps through DateUtil. A missing time
			// stays null instead of becoming zero.
			body.setEmbark1(passenger.getEmbarkedAt() == null ? null : Long.valueOf(DateUtil.toUnixTimestamp(passenger.getEmbarkedAt())));
			body.setDisembark1(passenger.getDisembarkedAt() == null ? null : Long.valueOf(DateUtil.toUnixTimestamp(passenger.getDisembarkedAt())));
		}

		if (jobPassengers.size() > 1) {
			JobPassenger passenger = jobPassengers.get(1);
			body.setEmbark2(passenger.getEmbarkedAt() == null ? null : Long.valueOf(DateUtil.toUnixTimestamp(passenger.getEmbarkedAt())));
			body.setDisembark2(passenger.getDisembarkedAt() == null ? null : Long.valueOf(DateUtil.toUnixTimestamp(passenger.getDisembarkedAt())));
		}

		if (jobPassengers.size() > 2) {
			JobPassenger passenger = jobPassengers.get(2);
			body.setEmbark3(passenger.getEmbarkedAt() == null ? null : Long.valueOf(DateUtil.toUnixTimestamp(passenger.getEmbarkedAt())));
			body.setDisembark3(passenger.getDisembarkedAt() == null ? null : Long.valueOf(DateUtil.toUnixTimestamp(passenger.getDisembarkedAt())));
		}

		if (jobPassengers.size() > 3) {
			JobPassenger passenger = jobPassengers.get(3);
			body.setEmbark4(passenger.getEmbarkedAt() == null ? null : Long.valueOf(DateUtil.toUnixTimestamp(passenger.getEmbarkedAt())));
			body.setDisembark4(passenger.getDisembarkedAt() == null ? null : Long.valueOf(DateUtil.toUnixTimestamp(passenger.getDisembarkedAt())));
		}

		// A reported odometer reading is clamped at zero, so -3.0 is sent as 0.0 and 12.5 is sent
		// unchanged. A null reading leaves kmFinish unset.
		if (job.getKmFinish() != null) {
			body.setKmFinish(job.getKmFinish().doubleValue() > 0.0 ? job.getKmFinish().doubleValue() : 0.0);
		}

		// The same four taximeter totals as in createLocationMessage, using the rounded distance
		// and cost values.
		if (taximeterJobData != null) {
			body.setTaximeterStoppedTime(taximeterJobData.getTotalStoppedTime());
			body.setTaximeterDistanceFlag1(taximeterJobData.getTotalDistanceFlag1Rounded());
			body.setTaximeterDistanceFlag2(taximeterJobData.getTotalDistanceFlag2Rounded());
			body.setTaximeterPrice(taximeterJobData.getTotalCostRounded());
		}
		return message;
	}

	public LogoutMessage createLogoutMessage(String logoutAction) {
		LogoutMessage message = new LogoutMessage(logoutAction);
		message.setHeader(createHeaderWithLocation("LogoutMessage"));
		return message;
	}

	/**
	 * The origin ID comes in as a string instead of a Message, so it is written after the header
	 * is built and replaces the empty default.
	 */
	public TextResponseMessage createTextResponseMessage(String responseText, String messageOriginId) {
		TextResponseMessage message = new TextResponseMessage(responseText);
		message.setHeader(createHeaderWithLocation("TextResponseMessage"));
		message.getHeader().setMessageOriginId(messageOriginId);
		return message;
	}

	public ConfigRequestMessage createConfigRequestMessage() {
		ConfigRequestMessage message = new ConfigRequestMessage();
		message.setHeader(createHeaderWithLocation("ConfigRequestMessage"));
		return message;
	}

	/**
	 * The body carries both a code and free text; neither is checked here.
	 */
	public MessageToBaseMessage createMessageToBaseMessage(String messageToBaseCode, String messageText) {
		MessageToBaseMessage message = new MessageToBaseMessage();
		message.setHeader(createHeaderWithLocation("MessageToBaseMessage"));
		message.getBody().setMessageToBase(messageToBaseCode);
		message.getBody().setUserMessage(messageText);
		return message;
	}

	public SelectPendencyMessage createSelectPendencyMessage(String qru) {
		SelectPendencyMessage message = new SelectPendencyMessage();
		message.setHeader(createHeaderWithLocation("SelectPendencyMessage"));
		message.getBody().setQru(qru);
		return message;
	}

	public RequestJobMessage createRequestJobMessage() {
		RequestJobMessage message = new RequestJobMessage();
		message.setHeader(createHeaderWithLocation("RequestJobMessage"));
		return message;
	}

	public RequestPaListMessage createRequestPaListMessage() {
		RequestPaListMessage message = new RequestPaListMessage();
		message.setHeader(createHeaderWithLocation("RequestPaListMessage"));
		return message;
	}

	public CarQueueRequestMessage createRequestCarQueueMessage() {
		CarQueueRequestMessage message = new CarQueueRequestMessage();
		message.setHeader(createHeaderWithLocation(CarQueueRequestMessage.TYPE));
		return message;
	}

	/**
	 * The header type comes from the message class's TYPE constant, not from a literal string like
	 * most other methods here.
	 */
	public CarQueueRemoveMessage createCarQueueRemoveMessage(String qru, String reason) {
		CarQueueRemoveMessage message = new CarQueueRemoveMessage(qru, reason);
		message.setHeader(createHeaderWithLocation(CarQueueRemoveMessage.TYPE));
		return message;
	}

	public RequestReportMessage createRequestReportMessage(String reportType) {
		RequestReportMessage message = new RequestReportMessage(reportType);
		message.setHeader(createHeaderWithLocation("RequestReportMessage"));
		return message;
	}

	public JobLogMessage createJobLogMessage(String log) {
		JobLogMessage message = new JobLogMessage(log);
		message.setHeader(createHeaderWithLocation("JobLogMessage"));
		return message;
	}

	public TaximeterLogMessage createTaximeterLogMessage(String log) {
		TaximeterLogMessage message = new TaximeterLogMessage(log);
		message.setHeader(createHeaderWithLocation(TaximeterLogMessage.TYPE));
		return message;
	}

	/**
	 * The image arrives already Base64-encoded; this method only wraps it and records its type.
	 */
	public ImageMessage createImageMessage(String base64Image, String imageType) {
		ImageMessage message = new ImageMessage(base64Image);
		message.setHeader(createHeaderWithLocation(ImageMessage.TYPE));
		message.getBody().setType(imageType);
		return message;
	}

	/**
	 * The recebCpfCnpj argument is stored in the body's ReOrName field. The password is placed in
	 * the body as given.
	 */
	public GenerateJobMessage createGenerateJobMessage(String recebType, String recebCompanyCode, String recebCpfCnpj, String recebPhone, String recebPassword) {
		GenerateJobMessage message = new GenerateJobMessage();
		message.setHeader(createHeaderWithLocation("GenerateJobMessage"));
		message.getBody().setType(recebType);
		message.getBody().setCompanyCode(recebCompanyCode);
		message.getBody().setReOrName(recebCpfCnpj);
		message.getBody().setPhone(recebPhone);
		message.getBody().setPassword(recebPassword);
		return message;
	}

	public ProfileMessage createProfileMessage() {
		ProfileMessage message = new ProfileMessage();
		message.setHeader(createHeaderWithLocation(ProfileMessage.TYPE));
		return message;
	}

	public NetworkTrafficMessage createNetworkTrafficMessage() {
		NetworkTrafficMessage message = new NetworkTrafficMessage();
		message.setHeader(createHeaderWithLocation("NetworkTrafficMessage"));
		return message;
	}

	/**
	 * currentKm is assigned straight to a public body field after the header is built.
	 */
	public PaymentOptionsMessage createPaymentOptionsMessage(String qru, Integer currentKm) {
		PaymentOptionsMessage message = new PaymentOptionsMessage(qru);
		message.setHeader(createHeaderWithLocation("PaymentOptionsMessage"));
		message.getBody().currentKm = currentKm;
		return message;
	}

	/**
	 * The card values are handed to the PaymentMessage constructor whole, so their layout in the
	 * body is decided there.
	 */
	public PaymentMessage createPaymentMessage(Long transactionId, String qru, CreditCardValues cardValues) {
		PaymentMessage message = new PaymentMessage(transactionId, qru, cardValues);
		message.setHeader(createHeaderWithLocation("PaymentMessage"));
		return message;
	}

	public ApiErrorMessage createApiErrorMessage(String errorCode, String errorDetails) {
		ApiErrorMessage message = new ApiErrorMessage(errorCode, errorDetails);
		message.setHeader(createHeaderWithLocation(ApiErrorMessage.TYPE));
		return message;
	}

	/**
	 * Parses the header first, then uses its messageType to choose the message class and body
	 * class. Acknowledge, DownstreamTest, RequestDriverPassword and Logoff messages ignore the
	 * body string. An unknown type is logged and gives null. Any exception, including a null
	 * header string (Gson returns null, so reading the type fails), is caught and logged. If the
	 * body fails to parse after the message and header are set, that partly built message is still
	 * returned, so callers must handle both null and missing bodies.
	 */
	public static Message messageFromHeaderAndBody(String header, String body) {
		Message message = null;
		try {
			Gson gson = new Gson();
			MessageHeader messageHeader = gson.fromJson(header, MessageHeader.class);
			String messageType = messageHeader.getMessageType();

			if ("TextMessage".equals(messageType)) {
				message = new TextMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, TextMessage.TextMessageBody.class));
			} else if ("StatusMessage".equals(messageType)) {
				message = new StatusMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, StatusMessage.StatusMessageBody.class));
			} else if ("AcknowledgeMessage".equals(messageType)) {
				message = new AcknowledgeMessage();
				message.setHeader(messageHeader);
			} else if ("LoginMessage".equals(messageType)) {
				message = new LoginMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, LoginMessage.LoginMessageBody.class));
			} else if ("LoginResponseMessage".equals(messageType)) {
				message = new LoginResponseMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, LoginResponseMessage.LoginResponseMessageBody.class));
			} else if ("LogoutMessage".equals(messageType)) {
				message = new LogoutMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, LogoutMessage.LogoutMessageBody.class));
			} else if ("LocationMessage".equals(messageType)) {
				// The placeholder status and count given to the constructor are discarded when the
				// parsed body replaces it.
				message = new LocationMessage("", 0);
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, LocationMessage.LocationMessageBody.class));
			} else if ("JobMessage".equals(messageType)) {
				message = new JobMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, JobMessage.JobMessageBody.class));
			} else if ("DownstreamTestMessage".equals(messageType)) {
				message = new DownstreamTestMessage();
				message.setHeader(messageHeader);
			} else if ("JobUpdateMessage".equals(messageType)) {
				message = new JobUpdateMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, JobUpdateMessage.JobUpdateMessageBody.class));
			} else if ("ConfigMessage".equals(messageType)) {
				message = new ConfigMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, ConfigMessage.ConfigMessageBody.class));
			} else if ("PendenciesMessage".equals(messageType)) {
				message = new PendenciesMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, PendenciesMessage.PendenciesMessageBody.class));
			} else if ("PaListMessage".equals(messageType)) {
				message = new PaListMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, PaListMessage.PaListMessageBody.class));
			} else if ("RequestDriverPasswordMessage".equals(messageType)) {
				message = new RequestDriverPasswordMessage();
				message.setHeader(messageHeader);
			} else if (ReportMessage.TYPE.equals(messageType)) {
				message = new ReportMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, ReportMessage.ReportMessageBody.class));
			} else if ("NetworkTrafficMessage".equals(messageType)) {
				message = new NetworkTrafficMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, NetworkTrafficMessage.NetworkTrafficMessageBody.class));
			} else if ("LogoffMessage".equals(messageType)) {
				message = new LogoffMessage();
				message.setHeader(messageHeader);
			} else if ("PaymentOptionsMessage".equals(messageType)) {
				message = new PaymentOptionsMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, PaymentOptionsMessage.Body.class));
			} else if ("PaymentMessage".equals(messageType)) {
				message = new PaymentMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, PaymentMessage.Body.class));
			} else if (CarQueueMessage.TYPE.equals(messageType)) {
				message = new CarQueueMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, CarQueueMessage.Body.class));
			} else if (GenerateJobResponseMessage.TYPE.equals(messageType)) {
				message = new GenerateJobResponseMessage();
				message.setHeader(messageHeader);
				message.setBody(gson.fromJson(body, GenerateJobResponseMessage.Body.class));
			} else {
				Log.e(TAG,"erro ao ler mensagem");
			}
		} catch (Exception ex) {
			Log.e(TAG,"erro ao ler mensagem",ex);
		}
		return message;
	}

	/**
	 * Expects the payload under the keys "header" and "body". A missing header key results in
	 * null. A missing body key gives a body of null for types that read one.
	 */
	public static Message messageFromMap(Map<String, String> data) {
		String header = data.get("header");
		String body = data.get("body");
		return messageFromHeaderAndBody(header, body);
	}

	/**
	 * The message itself is registered as a type hierarchy adapter for Message, so Message must
	 * implement one of Gson's adapter interfaces; its own serialization logic then shapes the JSON
	 * of every Message subtype written by this Gson.
	 */
	public static String messageToJson(Message message) {
		Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Message.class, message).create();
		return gson.toJson(message);
	}
}
