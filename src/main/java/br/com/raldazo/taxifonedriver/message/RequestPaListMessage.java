package br.com.raldazo.taxifonedriver.message;

/**
 * Asks the server for the PA list, which comes back as a PaListMessage. The body is empty.
 */
public class RequestPaListMessage extends Message<RequestPaListMessage.RequestPaListMessageBody> {

    private RequestPaListMessageBody body = new RequestPaListMessageBody();

    public static class RequestPaListMessageBody extends MessageBody {
    }

    public RequestPaListMessage() {
    }

    @Override
    public RequestPaListMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(RequestPaListMessageBody body) {
        this.body = body;
    }

}
