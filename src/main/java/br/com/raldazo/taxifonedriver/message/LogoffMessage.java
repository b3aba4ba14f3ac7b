package br.com.raldazo.taxifonedriver.message;

/**
 * Server command that ends the driver's session. The body is empty.
 */
public class LogoffMessage extends Message<LogoffMessage.LogoffMessageBody> {

    private LogoffMessageBody body = new LogoffMessageBody();

    public static class LogoffMessageBody extends MessageBody {
    }

    public LogoffMessage() {
    }

    @Override
    public LogoffMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(LogoffMessageBody body) {
        this.body = body;
    }

}
