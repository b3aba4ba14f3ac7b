/*
 * Wraps one taximeter log text in a message body. TYPE is the class's simple name,
 * "TaximeterLogMessage", and the body is created with the message, so the log constructor only has
 * to set the text.
 */
package br.com.raldazo.taxifonedriver.message;

public class TaximeterLogMessage extends Message<TaximeterLogMessage.TaximeterLogMessageBody> {

	public static final String TYPE = TaximeterLogMessage.class.getSimpleName();

	private TaximeterLogMessageBody body = new TaximeterLogMessageBody();

    public TaximeterLogMessage() {
    }

    public TaximeterLogMessage(String log) {
        this.body.setLog(log);
    }

	@Override
	public TaximeterLogMessageBody getBody() {
		return body;
	}

	@Override
	public void setBody(TaximeterLogMessageBody body) {
		this.body = body;
	}

	public static class TaximeterLogMessageBody extends MessageBody {

		private String log;

		public String getLog() {
			return log;
		}

		public void setLog(String log) {
			this.log = log;
		}

	}

}
