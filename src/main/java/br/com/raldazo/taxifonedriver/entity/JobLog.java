/*
 * Stores log lines for jobs in the local database: create builds a row from a job message's qru
 * and message id and saves it, and deleteAllByQru removes every row that shares a qru. The id
 * stays null until the first save, when JobLog_Table writes the generated row id back.
 */
package br.com.raldazo.taxifonedriver.entity;

import br.com.raldazo.taxifonedriver.message.JobMessage;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A line of a job's log, in the `JobLog` table.
 */
public class JobLog extends BaseModel {

    private Long id;
    private String qru;
    private String messageId;
    private String log;

    public JobLog() {
    }

    /**
     * Saves a log line for the job of the message, under the message's id.
     */
    public static void create(JobMessage jobMessage, String log) {
        JobLog jobLog = new JobLog();
        // The message must have both a body and a header, or this throws a NullPointerException
        // before anything is saved.
        jobLog.setQru(jobMessage.getBody().getQru());
        jobLog.setMessageId(jobMessage.getHeader().getMessageId());
        jobLog.setLog(log);
        jobLog.save();
    }

    /**
     * One qru can own many rows, and all of them go in a single DELETE without loading any models.
     */
    public static void deleteAllByQru(String qru) {
        SQLite.delete(JobLog.class)
                .where(JobLog_Table.qru.eq(qru))
                .execute();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQru() {
        return qru;
    }

    public void setQru(String qru) {
        this.qru = qru;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
