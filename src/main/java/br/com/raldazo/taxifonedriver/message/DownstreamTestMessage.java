package br.com.raldazo.taxifonedriver.message;

/**
 * Latency probe: the server echoes it with the sent id as origin id. The body is empty.
 */
public class DownstreamTestMessage extends Message<DownstreamTestMessage.DownstreamTestMessageBody> {

    private DownstreamTestMessageBody body = new DownstreamTestMessageBody();

    public static class DownstreamTestMessageBody extends MessageBody {
    }

    public DownstreamTestMessage() {
    }

    @Override
    public DownstreamTestMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(DownstreamTestMessageBody body) {
        this.body = body;
    }

}
