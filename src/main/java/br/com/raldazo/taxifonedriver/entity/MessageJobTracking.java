/*
 * Keeps one tracked message job per row through DBFlow's BaseModel, so save, update and delete go
 * through MessageJobTracking_Table, which binds these five fields in a fixed column order. The
 * lookup by message id is how a reply finds its job again. Every other member only carries a value
 * for the table adapter to read or write.
 */
package br.com.raldazo.taxifonedriver.entity;

import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * A message job stored as JSON under its message id, in the `MessageJobTracking` table, so that
 * its reply can find it again.
 */
public class MessageJobTracking extends BaseModel {

    private String messageId;
    private Date startDate;
    private String jobType;
    private MessageJobStatus status;
    private String serializedMessageJob;

    public MessageJobTracking() {
    }

    /**
     * messageId is the table's only primary key, so at most one row can match. querySingle gives
     * null when none does, and callers must handle that before reading the serialized job or its
     * status.
     */
    public static MessageJobTracking findByMessageId(String messageId) {
        return SQLite.select()
                .from(MessageJobTracking.class)
                .where(MessageJobTracking_Table.messageId.eq(messageId))
                .querySingle();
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

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public MessageJobStatus getStatus() {
        return status;
    }

    public void setStatus(MessageJobStatus status) {
        this.status = status;
    }

    public String getSerializedMessageJob() {
        return serializedMessageJob;
    }

    public void setSerializedMessageJob(String serializedMessageJob) {
        this.serializedMessageJob = serializedMessageJob;
    }
}
