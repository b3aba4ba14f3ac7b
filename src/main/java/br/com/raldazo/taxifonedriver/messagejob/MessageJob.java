package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.message.Message;

import java.io.Serializable;
import java.util.Date;

/**
 * A request message whose reply is awaited. MessageJobService posts it and stores it as JSON under
 * the request's message id; the reply, matched by its origin id, sets the result and finishes it.
 * T is the reply message type.
 */
public abstract class MessageJob<T> implements Serializable {

    /**
     * Built by start(). Transient: it goes to the upstream service in its own extra, and Gson
     * could not rebuild the abstract type when the job is restored.
     */
    protected transient Message message;

    private String messageId;
    private Date startDate;
    private MessageJobStatus status;
    private MessageJobResult<T> result;

    /**
     * Builds the request message, header included.
     */
    public abstract void start();

    /**
     * Runs once the result is set and persisted. Subclasses apply what their reply changes.
     */
    public void finish() {
    }

    public Message getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public MessageJobStatus getStatus() {
        return status;
    }

    public void setStatus(MessageJobStatus status) {
        this.status = status;
    }

    /**
     * The simple class name; MessageJobService picks the class to restore by it.
     */
    public String getJobType() {
        return getClass().getSimpleName();
    }

    public MessageJobResult<T> getResult() {
        return result;
    }

    public void setResult(MessageJobResult<T> result) {
        this.result = result;
    }
}
