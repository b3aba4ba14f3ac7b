/*
 * Packs a username, password, intentional flag, imei string and app version into a typed message.
 * The second constructor fills all five body fields, mixing setters with direct writes to private
 * fields, which Java allows because the body is nested in this class.
 */
package br.com.raldazo.taxifonedriver.message;

public class LoginMessage extends Message<LoginMessage.LoginMessageBody> {

    public static final String TYPE = "LoginMessage";

    private LoginMessageBody body = new LoginMessageBody();

    /**
     * Leaves the body with its defaults: the strings and intentional are null and appVersion is 0.
     */
    public LoginMessage() {
    }

    /**
     * intentional is boxed and may be passed as null; the body stores it as given.
     */
    public LoginMessage(String username, String password, Boolean intentional, String imei, int appVersion) {
        this.body.setUsername(username);
        this.body.setPassword(password);
        this.body.intentional = intentional;
        this.body.imei = imei;
        this.body.appVersion = appVersion;
    }

    @Override
    public LoginMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(LoginMessageBody body) {
        this.body = body;
    }

    public class LoginMessageBody extends MessageBody {

        private String username;
        private String password;
        private Boolean intentional;
        private String imei;

		/**
		 * A primitive int, so an unset version reads as 0 rather than null.
		 */
		private int appVersion;

        public String getUsername() {
            return this.username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return this.password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public Boolean getIntentional() {
            return this.intentional;
        }

        public void setIntentional(Boolean intentional) {
            this.intentional = intentional;
        }

        public String getImei() {
            return this.imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

		public int getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(int appVersion) {
			this.appVersion = appVersion;
		}
    }
}
