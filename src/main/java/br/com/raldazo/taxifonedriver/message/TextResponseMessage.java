/*
 * Carries a single text answer, and its body defines yes and no answer texts. The text constructor
 * creates the body with that response, while the empty constructor leaves body null until setBody
 * is called.
 */
package br.com.raldazo.taxifonedriver.message;

public class TextResponseMessage extends Message<TextResponseMessage.TextResponseMessageBody> {

	public static final String TYPE = "TextResponseMessage";

	private TextResponseMessageBody body;

	public TextResponseMessage() {
	}

	public TextResponseMessage(String textResponse) {
		this.body = new TextResponseMessageBody();
		this.body.setResponse(textResponse);
	}

	@Override
	public TextResponseMessageBody getBody() {
		return this.body;
	}

	@Override
	public void setBody(TextResponseMessageBody body) {
		this.body = body;
	}

	public static class TextResponseMessageBody extends MessageBody {

        /**
         * Answer texts for the response field: "NAO" for no and "SIM" for yes.
         */
        public static String RESPONSE_NO = "NAO";
        public static String RESPONSE_YES = "SIM";

        private String response;

		public String getResponse() {
			return response;
		}

		public void setResponse(String response) {
			this.response = response;
		}

	}

}
