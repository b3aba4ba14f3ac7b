/*
 * Message carrying one image string and its type in a body created with the message; TYPE_VOUCHER
 * and TYPE_DRIVER are the type values defined here.
 */
package br.com.raldazo.taxifonedriver.message;

public class ImageMessage extends Message<ImageMessage.ImageMessageBody> {

    public static class ImageMessageBody extends MessageBody {

        public static final String TYPE_VOUCHER = "voucher";
        public static final String TYPE_DRIVER = "driver";

        private String image;
        private String type;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Resolves to the simple class name, "ImageMessage".
     */
    public static final String TYPE = ImageMessage.class.getSimpleName();

    private ImageMessageBody body = new ImageMessageBody();

    public ImageMessage() {

    }

    /**
     * Sets only the image, so type stays null until setType is called on the body.
     */
    public ImageMessage(String image) {
        this();
        this.body.setImage(image);
    }

    @Override
    public ImageMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(ImageMessageBody body) {
        this.body = body;
    }
}
