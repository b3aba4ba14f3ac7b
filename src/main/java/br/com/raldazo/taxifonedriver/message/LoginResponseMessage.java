package br.com.raldazo.taxifonedriver.message;

/**
 * Server reply to a LoginMessage. Its body is a ResponseMessageBody, so it finishes the
 * LoginMessageJob whose message id is the header's origin id.
 */
public class LoginResponseMessage extends Message<LoginResponseMessage.LoginResponseMessageBody> {

    private LoginResponseMessageBody body = new LoginResponseMessageBody();

    public static class LoginResponseMessageBody extends ResponseMessageBody {
    }

    public LoginResponseMessage() {
    }

    @Override
    public LoginResponseMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(LoginResponseMessageBody body) {
        this.body = body;
    }

}
