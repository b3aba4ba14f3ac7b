/*
 * Carries a driver status change along with optional details such as qru, busy reason, position
 * and description. A static field keeps one StatusMessage for the whole process, which any caller
 * can set and read. The status constructor creates a body with only status filled in, while the
 * empty constructor leaves body null until setBody is called.
 */
package br.com.raldazo.taxifonedriver.message;

public class StatusMessage extends Message<StatusMessage.StatusMessageBody> {

	public static final String TYPE = "StatusMessage";

	/**
	 * Shared by every caller in the process and replaced wholesale by setLastOne; it is null until
	 * first set.
	 */
	private static StatusMessage lastOne;

	/**
	 * Null after the no-argument constructor, so callers that read getBody().getStatus() need a
	 * body set first.
	 */
	private StatusMessageBody body;

	public StatusMessage() {
	}

	public StatusMessage(String status) {
		this.body = new StatusMessageBody();
		this.body.setStatus(status);
	}

	public static StatusMessage getLastOne() {
		return lastOne;
	}

	public static void setLastOne(StatusMessage lastOne) {
		StatusMessage.lastOne = lastOne;
	}

	@Override
	public StatusMessageBody getBody() {
		return this.body;
	}

	@Override
	public void setBody(StatusMessageBody body) {
		this.body = body;
	}

	public static class StatusMessageBody extends MessageBody {

		/**
		 * Fixed texts for busyReason naming why the driver is busy: GPS off, automatic time off,
		 * mock location on or a forbidden app.
		 */
		public static final String BUSY_REASON_GPS_DISABLED = "GPS_DISABLED";

		public static final String BUSY_REASON_AUTO_TIME_DISABLED = "AUTO_TIME_DISABLED";

		public static final String BUSY_REASON_MOCK_LOCATION_ENABLED = "MOCK_LOCATION_ENABLED";

		public static final String BUSY_REASON_FORBIDDEN_APP = "FORBIDDEN_APP";

		private String status;
		private String qru;
		private String password;
		private String position;
		private String cpf;
		private String busyReason;
		private String description;
		private String paVersion;
		private String drawPa;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getQru() {
			return qru;
		}

		public void setQru(String qru) {
			this.qru = qru;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getCpf() {
			return cpf;
		}

		public void setCpf(String cpf) {
			this.cpf = cpf;
		}

		public String getBusyReason() {
			return busyReason;
		}

		public void setBusyReason(String busyReason) {
			this.busyReason = busyReason;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getPaVersion() {
			return paVersion;
		}

		public void setPaVersion(String paVersion) {
			this.paVersion = paVersion;
		}

		public String getDrawPa() {
			return drawPa;
		}

		public void setDrawPa(String drawPa) {
			this.drawPa = drawPa;
		}

	}

}
