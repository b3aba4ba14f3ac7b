/*
 * Sends one log text to the server: the constructor stores it in the body created with the
 * message, and the body has no getter, so it is only written.
 */
package br.com.raldazo.taxifonedriver.message;

public class JobLogMessage extends Message<JobLogMessage.JobLogMessageBody> {

	private JobLogMessageBody body = new JobLogMessageBody();

	public JobLogMessage(String log) {
		this.body.setLog(log);
	}

	@Override
	public JobLogMessageBody getBody() {
		return body;
	}

	@Override
	public void setBody(JobLogMessageBody body) {
		this.body = body;
	}

	public static class JobLogMessageBody extends MessageBody {

		private String log;

		public void setLog(String log) {
			this.log = log;
		}

	}

}
