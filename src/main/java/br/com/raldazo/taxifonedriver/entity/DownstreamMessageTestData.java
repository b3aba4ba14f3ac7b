/*
 * Plain row model: the setters fill the four values, and BaseModel supplies the save, update and
 * delete calls.
 */
package br.com.raldazo.taxifonedriver.entity;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * Send and receive times of one downstream test message, in the `DownstreamMessageTestData`
 * table.
 */
public class DownstreamMessageTestData extends BaseModel {

    /**
     * Boxed, so the id can stay null until one is assigned.
     */
    private Long id;
    private String messageId;
    private Date sent;
    /**
     * sent and received are independent and may be null; nothing here checks their order or
     * computes the delay between them.
     */
    private Date received;

    public DownstreamMessageTestData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Date getSent() {
        return sent;
    }

    public void setSent(Date sent) {
        this.sent = sent;
    }

    public Date getReceived() {
        return received;
    }

    public void setReceived(Date received) {
        this.received = received;
    }
}
