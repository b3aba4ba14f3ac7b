/*
 * Stores each server text message as a DBFlow row and answers the queries the message screens
 * need. These are the oldest unanswered message, an unanswered message by its origin id, the set
 * of filters, and a history list from a date onward. Every query goes through DBFlow's builders
 * except listDistinctFilter, which runs raw SQL on the writable database and returns a bare
 * Cursor. Old rows are pruned by creation date. The pending queries treat responded equal to false
 * as still waiting, and getResponseLocalized turns the stored answer into display text.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.Context;
import android.database.Cursor;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverDatabase;
import br.com.raldazo.taxifonedriver.message.TextResponseMessage.TextResponseMessageBody;

import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * A text message from the server (DIALOG, QUIZ, ALARM or a filtered TOAST) kept until the driver
 * answers it, in the `TextMessageEntity` table.
 */
public class TextMessageEntity extends BaseModel {

    /**
     * findFirstNotResponded orders by this value ascending, so the lowest id among unanswered rows
     * comes first.
     */
    private Long id;
    private String messageOriginId;
    private String type;
    private String soundType;
    private String text;
    /**
     * Boxed, so a row whose responded is NULL matches neither eq(false) query and is never offered
     * as pending.
     */
    private Boolean responded;
    private String response;
    private String filter;
    private Date createdAt;

    public TextMessageEntity() {
    }

    /**
     * The oldest message not yet responded, or null.
     */
    public static TextMessageEntity findFirstNotResponded() {
        return SQLite.select()
                .from(TextMessageEntity.class)
                .where(TextMessageEntity_Table.responded.eq(false))
                .orderBy(TextMessageEntity_Table.id, true)
                .querySingle();
    }

    /**
     * If several unanswered rows share an origin id, querySingle returns one of them with no order
     * applied.
     */
    public static TextMessageEntity findByMessageOriginIdAndNotResponded(String messageOriginId) {
        return SQLite.select()
                .from(TextMessageEntity.class)
                .where(TextMessageEntity_Table.messageOriginId.eq(messageOriginId),
                        TextMessageEntity_Table.responded.eq(false))
                .querySingle();
    }

    /**
     * The comparison is strictly earlier, so rows created exactly at createdAt stay, whether
     * answered or not.
     */
    public static void deleteAllByCreatedAtLessThan(Date createdAt) {
        SQLite.delete(TextMessageEntity.class)
                .where(TextMessageEntity_Table.createdAt.lessThan(createdAt))
                .execute();
    }

    /**
     * The distinct non-null filters in column 0, in alphabetical order. The caller closes it.
     */
    public static Cursor listDistinctFilter() {
        // The returned Cursor stays open on the database until the caller closes it; it is not
        // wrapped in a DBFlow list.
        return TaxifoneDriverDatabase.getWritableDatabase()
                .rawQuery("SELECT DISTINCT `filter` FROM `TextMessageEntity` WHERE `filter` IS NOT NULL ORDER BY `filter`", null);
    }

    /**
     * Messages created at or after createdAt, newest first; a null filter means every filter.
     * The caller closes the list.
     */
    public static FlowCursorList<TextMessageEntity> findAllByCreatedAtGreaterThanOrEqAndFilter(Date createdAt, String filter) {
        OperatorGroup conditions = OperatorGroup.clause()
                .and(TextMessageEntity_Table.createdAt.greaterThanOrEq(createdAt));
        // Only a non-null filter narrows the query. For example, a null filter with createdAt at
        // today's midnight lists every message created today under any filter.
        if (filter != null) {
            conditions.and(TextMessageEntity_Table.filter.eq(filter));
        }
        return SQLite.select()
                .from(TextMessageEntity.class)
                .where(conditions)
                .orderBy(TextMessageEntity_Table.createdAt, false)
                .cursorList();
    }

    /**
     * The stored answer (SIM or NAO) as the yes or no text; any other answer as it is.
     */
    public String getResponseLocalized(Context context) {
        // A null response matches neither constant and is returned as null.
        if (TextResponseMessageBody.RESPONSE_YES.equals(response)) {
            return context.getString(R.string.yes);
        } else if (TextResponseMessageBody.RESPONSE_NO.equals(response)) {
            return context.getString(R.string.no);
        }
        return response;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageOriginId() {
        return messageOriginId;
    }

    public void setMessageOriginId(String messageOriginId) {
        this.messageOriginId = messageOriginId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSoundType() {
        return soundType;
    }

    public void setSoundType(String soundType) {
        this.soundType = soundType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean isResponded() {
        return responded;
    }

    public void setResponded(Boolean responded) {
        this.responded = responded;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
