/*
 * Check-in message carrying one pa string in its body. Unlike sibling messages, the body here is
 * created only by the one-argument constructor.
 */
package br.com.raldazo.taxifonedriver.message;

public class CheckInMessage extends Message<CheckInMessage.CheckInMessageBody> {

    public static final String TYPE = "CheckInMessage";

    private CheckInMessageBody body;

    /**
     * Leaves body null, so getBody returns null until setBody is called.
     */
    public CheckInMessage() {
    }

    public CheckInMessage(String pa) {
        body = new CheckInMessageBody();
        body.setPa(pa);
    }

    /**
     * Declared as an inner, non-static class, so each body instance needs an enclosing
     * CheckInMessage to be created.
     */
    public class CheckInMessageBody extends MessageBody {

        private String pa;

        public String getPa() {
            return pa;
        }

        public void setPa(String pa) {
            this.pa = pa;
        }

    }

    @Override
    public CheckInMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(CheckInMessageBody body) {
        this.body = body;
    }
}
