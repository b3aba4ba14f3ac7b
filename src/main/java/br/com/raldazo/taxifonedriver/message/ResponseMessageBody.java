package br.com.raldazo.taxifonedriver.message;

/**
 * Body of a reply that finishes a MessageJob. Subclasses already use success, message and status,
 * so the outcome travels under its own names.
 */
public class ResponseMessageBody extends MessageBody {

    private Boolean responseSuccess;
    private String responseError;

    /**
     * A missing flag counts as failure.
     */
    public boolean isSuccess() {
        return Boolean.TRUE.equals(responseSuccess);
    }

    public String getResponseError() {
        return responseError;
    }
}
