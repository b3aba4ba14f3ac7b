/*
 * Wraps a single username as a typed logout message. A body exists only when the username
 * constructor or setBody supplies one.
 */
package br.com.raldazo.taxifonedriver.message;

public class LogoutMessage extends Message<LogoutMessage.LogoutMessageBody> {

    public static final String TYPE = "LogoutMessage";

    private LogoutMessageBody body;

    /**
     * Creates no body, so getBody returns null until setBody is called.
     */
    public LogoutMessage() {

    }

    public LogoutMessage(String username) {
        this.body = new LogoutMessageBody();
        this.body.setUsername(username);
    }

    @Override
    public LogoutMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(LogoutMessageBody body) {
        this.body = body;
    }

    public class LogoutMessageBody extends MessageBody {

        private String username;

        public String getUsername() {
            return this.username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
