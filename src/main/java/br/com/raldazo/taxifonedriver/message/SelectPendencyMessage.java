package br.com.raldazo.taxifonedriver.message;

/**
 * The driver takes a pending job or accepts a job offer, named by its QRU.
 */
public class SelectPendencyMessage extends Message<SelectPendencyMessage.SelectPendencyMessageBody> {

    private SelectPendencyMessageBody body = new SelectPendencyMessageBody();

    public static class SelectPendencyMessageBody extends MessageBody {

        private String qru;

        public void setQru(String qru) {
            this.qru = qru;
        }
    }

    public SelectPendencyMessage() {
    }

    @Override
    public SelectPendencyMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(SelectPendencyMessageBody body) {
        this.body = body;
    }

}
