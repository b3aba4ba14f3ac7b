package br.com.raldazo.taxifonedriver.service;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.io.Serializable;

/**
 * Outcome of a message post: the HTTP status and the middleware's answer
 * {"success": true|false, "errorMessage": "..."}. Serializable because it travels inside a
 * MessageJob result.
 */
public class RemoteServiceResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private int statusCode;
    private boolean success;
    private String errorMessage;

    public RemoteServiceResponse(int statusCode, boolean success, String errorMessage) {
        this.statusCode = statusCode;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    /**
     * The post got an OK answer and the middleware accepted the message.
     */
    public boolean isSuccess() {
        return isStatusCodeOK() && success;
    }

    public boolean isStatusCodeOK() {
        return statusCode == 200;
    }

    /**
     * The middleware's error text, or the generic send error when it gave none.
     */
    public String getErrorMessage() {
        return StringUtil.notEmptyOrElse(errorMessage, TaxifoneDriverApplication.getContext().getString(R.string.message_send_generic_error));
    }
}
