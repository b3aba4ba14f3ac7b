/*
 * Wraps an empty body in the common envelope, so the header alone carries the request; the body is
 * created with the message, so Message.serialize writes an empty object rather than null.
 */
package br.com.raldazo.taxifonedriver.message;

/**
 * Server request for the driver's password. The body is empty.
 */
public class RequestDriverPasswordMessage extends Message<RequestDriverPasswordMessage.RequestDriverPasswordMessageBody> {

    private RequestDriverPasswordMessageBody body = new RequestDriverPasswordMessageBody();

    public static class RequestDriverPasswordMessageBody extends MessageBody {
    }

    public RequestDriverPasswordMessage() {
    }

    @Override
    public RequestDriverPasswordMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(RequestDriverPasswordMessageBody body) {
        this.body = body;
    }

}
