/*
 * Keeps one running byte total per day and traffic type as a DBFlow model. Static helpers fetch
 * one counter, list a day's counters, and delete the counters of earlier days. Lookups match the
 * date exactly, so callers must pass the same start-of-day Date that was stored.
 */
package br.com.raldazo.taxifonedriver.entity;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.List;

/**
 * Bytes of one traffic type counted on one day, in the `NetworkTrafficCount` table keyed by date
 * and type. The date is the first moment of the day.
 */
public class NetworkTrafficCount extends BaseModel {

    private Date date;
    private String type;
    private Long bytes;

    public NetworkTrafficCount() {
    }

    /**
     * Both key columns are matched, so at most one row can return. null means nothing was saved
     * yet for that type on that day.
     */
    public static NetworkTrafficCount findByDateAndType(Date date, String type) {
        return SQLite.select()
                .from(NetworkTrafficCount.class)
                .where(NetworkTrafficCount_Table.date.eq(date), NetworkTrafficCount_Table.type.eq(type))
                .querySingle();
    }

    public static List<NetworkTrafficCount> findByDate(Date date) {
        return SQLite.select()
                .from(NetworkTrafficCount.class)
                .where(NetworkTrafficCount_Table.date.eq(date))
                .queryList();
    }

    /**
     * The comparison is strictly less than, so the given day itself is kept. For example, passing
     * today's start removes only the earlier days.
     */
    public static void deleteAllByDateLessThan(Date date) {
        SQLite.delete(NetworkTrafficCount.class)
                .where(NetworkTrafficCount_Table.date.lessThan(date))
                .execute();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getBytes() {
        return bytes;
    }

    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }
}
