/*
 * Message whose body names a failing API and an accompanying key, both filled by the only
 * constructor; API_GOOGLE_MAPS is the single api value defined here.
 */
package br.com.raldazo.taxifonedriver.message;

public class ApiErrorMessage extends Message<ApiErrorMessage.Body> {

    /**
     * Resolves to the class's simple name, "ApiErrorMessage".
     */
    public static final String TYPE = ApiErrorMessage.class.getSimpleName();

    private Body body = new Body();

    public static class Body extends MessageBody {

        public static final String API_GOOGLE_MAPS = "google_maps";

        public String api;
        public String key;

    }

    /**
     * Writes into the body created at field initialisation; either argument may be null and is
     * stored unchecked.
     */
    public ApiErrorMessage(String api, String key) {
        body.api = api;
        body.key = key;
    }

    @Override
    public Body getBody() {
        return body;
    }

    @Override
    public void setBody(Body body) {
        this.body = body;
    }

}
