/*
 * Carries a text report as the content of a response body. TYPE is the class's simple name,
 * "ReportMessage", and the body is created with the message.
 */
package br.com.raldazo.taxifonedriver.message;

public class ReportMessage extends Message<ReportMessage.ReportMessageBody> {

	public static final String TYPE = ReportMessage.class.getSimpleName();

	private ReportMessageBody body = new ReportMessageBody();

	@Override
	public ReportMessageBody getBody() {
		return body;
	}

	@Override
	public void setBody(ReportMessageBody body) {
		this.body = body;
	}

	/**
	 * Inner, non-static class, so an instance needs an enclosing ReportMessage, as the field
	 * initializer provides.
	 */
	public class ReportMessageBody extends ResponseMessageBody {

		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

}
