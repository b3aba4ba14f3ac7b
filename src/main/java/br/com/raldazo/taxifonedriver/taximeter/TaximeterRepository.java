/*
 * Abstract store for the current job's data and status, plus a process-wide static log list shared
 * by every instance. addLog and formatLogsAndClear lock on the class.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TaximeterRepository {

    private static List<TaximeterLog> logs = new ArrayList<>();

    abstract void setJobData(TaximeterJobData taximeterJobData);

    public synchronized static void addLog(TaximeterLog log){
        logs.add(log);
    }

    /**
     * Returns the live list, not a copy, and takes no lock.
     */
    public static List<TaximeterLog> getLogs(){
        return logs;
    }

    /**
     * Writes one line per entry, joining its fields with " | ", then empties the list under the
     * same lock, so no entry added meanwhile is lost.
     */
    public synchronized static String formatLogsAndClear(){
        StringBuilder sb = new StringBuilder();
        for (TaximeterLog log : logs) {
            sb.append(TextUtils.join(" | ", log.getFields()));
            sb.append("\n");
        }
        logs.clear();
        return sb.toString();
    }

    public static void clearLog(){
        logs.clear();
    }

    abstract TaximeterJobData getJobData();
    abstract String getStatus();

}
