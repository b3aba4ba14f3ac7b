package br.com.raldazo.taxifonedriver.message;

/**
 * Asks the server for the driver's active job. The body is empty.
 */
public class RequestJobMessage extends Message<RequestJobMessage.RequestJobMessageBody> {

    private RequestJobMessageBody body = new RequestJobMessageBody();

    public static class RequestJobMessageBody extends MessageBody {
    }

    public RequestJobMessage() {
    }

    @Override
    public RequestJobMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(RequestJobMessageBody body) {
        this.body = body;
    }

}
