package br.com.raldazo.taxifonedriver.message;

/**
 * Text from the base, shown as a toast, dialog, quiz or alarm. The body stays null until set, as
 * when a stored message is brought up again by its header alone.
 */
public class TextMessage extends Message<TextMessage.TextMessageBody> {

    private TextMessageBody body;

    public TextMessage() {
    }

    @Override
    public TextMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(TextMessageBody body) {
        this.body = body;
    }

    public static class TextMessageBody extends MessageBody {

        /**
         * "TOAST", "DIALOG", "QUIZ" or "ALARM".
         */
        private String type;
        private String text;
        /**
         * "NONE", "ONCE" or "INTERMITENT".
         */
        private String soundType;
        private String filter;

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getSoundType() {
            return soundType;
        }

        public String getFilter() {
            return filter;
        }
    }

}
