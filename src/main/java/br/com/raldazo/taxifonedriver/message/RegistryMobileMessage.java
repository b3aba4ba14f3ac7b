/*
 * Builds the message that registers the device's messaging service token. The token constructor
 * creates the body and fills in both the token and a fixed application key, while the empty
 * constructor leaves body null until setBody is called.
 */
package br.com.raldazo.taxifonedriver.message;

public class RegistryMobileMessage extends Message<RegistryMobileMessage.RegistryMobileMessageBody> {

	public static final String TYPE = "RegistryMobileMessage";

	/**
	 * Stays null after the no-argument constructor, so getBody returns null in that case.
	 */
	private RegistryMobileMessageBody body;

	public RegistryMobileMessage() {
	}

	public RegistryMobileMessage(String messagingServiceToken) {
		this.body = new RegistryMobileMessageBody();
		this.body.setMessagingServiceToken(messagingServiceToken);
		this.body.setApplicationKey("YOUR_APPLICATION_KEY");
	}

	@Override
	public RegistryMobileMessageBody getBody() {
		return this.body;
	}

	@Override
	public void setBody(RegistryMobileMessageBody body) {
		this.body = body;
	}

	/**
	 * Declared as an inner, non-static class, so each instance belongs to an enclosing
	 * RegistryMobileMessage; the constructor above creates it through this.
	 */
	public class RegistryMobileMessageBody extends MessageBody {

		private String messagingServiceToken;

		private String applicationKey;

		public String getMessagingServiceToken() {
			return messagingServiceToken;
		}

		public void setMessagingServiceToken(String messagingServiceToken) {
			this.messagingServiceToken = messagingServiceToken;
		}

		public String getApplicationKey() {
			return applicationKey;
		}

		public void setApplicationKey(String applicationKey) {
			this.applicationKey = applicationKey;
		}

	}

}
