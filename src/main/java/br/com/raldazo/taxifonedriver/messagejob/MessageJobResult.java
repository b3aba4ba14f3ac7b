package br.com.raldazo.taxifonedriver.messagejob;

import java.io.Serializable;

/**
 * Outcome of a MessageJob. The response is the reply message, or the RemoteServiceResponse of a
 * request that failed before any reply.
 */
public class MessageJobResult<T> implements Serializable {

    public enum Status {
        SUCCESS,
        REQUEST_FAIL,
        RESPONSE_FAIL
    }

    private Status status;
    private T responseMessage;

    public MessageJobResult(Status status, T responseMessage) {
        this.status = status;
        this.responseMessage = responseMessage;
    }

    public boolean isSucess() {
        return status == Status.SUCCESS;
    }

    public boolean isRequestFail() {
        return status == Status.REQUEST_FAIL;
    }

    public boolean isResponseFail() {
        return status == Status.RESPONSE_FAIL;
    }

    public T getResponseMessage() {
        return responseMessage;
    }
}
