package br.com.raldazo.taxifonedriver.message;

/**
 * Asks the server for the driver's configuration, which comes back as a ConfigMessage. The body is empty.
 */
public class ConfigRequestMessage extends Message<ConfigRequestMessage.ConfigRequestMessageBody> {

    private ConfigRequestMessageBody body = new ConfigRequestMessageBody();

    public static class ConfigRequestMessageBody extends MessageBody {
    }

    public ConfigRequestMessage() {
    }

    @Override
    public ConfigRequestMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(ConfigRequestMessageBody body) {
        this.body = body;
    }

}
