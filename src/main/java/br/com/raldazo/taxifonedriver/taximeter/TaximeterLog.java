/*
 * Builds one diagnostic record per meter event and renders it as a row of fields. The factories
 * either copy values from the job data at that moment or, for events with no job at hand, take
 * only an id or the location, status and server time. getHeaderFields and getFields give the
 * column names and values in the same order, and TaximeterRepository joins the values into text
 * lines.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TaximeterLog {
    private static String EVENT_LOCATION_IGNORED = "location_ignored";

    private static String EVENT_START = "start";
    private static String EVENT_START_IGNORED = "start_ignored";
    private static String EVENT_RESUME = "resume";
    private static String EVENT_UPDATE = "update";
    private static String EVENT_UPDATE_NORMAL_SPEED = "update_normal";
    private static String EVENT_UPDATE_LOW_SPEED = "update_low";
    private static String EVENT_COMPLETE = "complete";
    private static String EVENT_CLEAR = "clear";

    private String jobId;
    private String event;
    private Date date;
    private String status;
    private Integer flag;
    private Double speed;
    private Double totalDistance;
    private Double totalDistanceFlag1;
    private Double totalDistanceFlag2;
    private Long totalStoppedTime;
    private Double totalCost;
    private Location location;
    private Location lastLocation;
    private Date serverTime;

    /**
     * date is taken from the device clock when the record is built, separate from any server time.
     */
    public TaximeterLog(String jobId, String event) {
        this.jobId = jobId;
        this.event = event;
        this.date = new Date();
    }

    public static TaximeterLog start(TaximeterJobData jobData){
        return create(jobData, EVENT_START);
    }

    public static TaximeterLog startIgnored(String jobId){
        return new TaximeterLog(jobId, EVENT_START_IGNORED);
    }

    public static TaximeterLog resume(TaximeterJobData jobData){
        return create(jobData, EVENT_RESUME);
    }

    /**
     * The values are copied at creation, so later changes to the job totals do not change records
     * already made.
     */
    public static TaximeterLog create(TaximeterJobData jobData, String event){
        TaximeterLog taximeterLog = new TaximeterLog(jobData.getJobId(), event);
        copyJobData(jobData, taximeterLog);
        return taximeterLog;
    }

    private static void copyJobData(TaximeterJobData jobData, TaximeterLog log){
        log.status = jobData.getCurrentStatus();
        log.flag = jobData.getCurrentFlag();
        log.speed = jobData.getCurrentSpeed();
        log.totalDistance = jobData.getTotalDistanceRounded();
        log.totalDistanceFlag1 = jobData.getTotalDistanceFlag1Rounded();
        log.totalDistanceFlag2 = jobData.getTotalDistanceFlag2Rounded();
        log.totalStoppedTime = jobData.getTotalStoppedTime();
        log.totalCost = jobData.getTotalCostRounded();
        // Holds the job's current Location object. Taximeter gives the job a fresh copy on each
        // update rather than changing this one, so the logged point stays as it was.
        log.lastLocation = jobData.getLastLocation();
    }

    public static TaximeterLog update(Location location, TaximeterJobData jobData){
        TaximeterLog log = create(jobData, EVENT_UPDATE);
        // Stores the event's Location itself, after Taximeter has stamped it with server time.
        log.location = location;
        return log;
    }

    public static TaximeterLog updateLowSpeed(String jobId){
        return new TaximeterLog(jobId, EVENT_UPDATE_LOW_SPEED);
    }

    public static TaximeterLog updateNormalSpeed(String jobId){
        return new TaximeterLog(jobId, EVENT_UPDATE_NORMAL_SPEED);
    }

    public static TaximeterLog complete(TaximeterJobData jobData){
        return create(jobData, EVENT_COMPLETE);
    }

    public static TaximeterLog clear(){
        // There is no job id here, so that column is null.
        return new TaximeterLog(null, EVENT_CLEAR);
    }

    public static TaximeterLog locationIgnored(Location location, String status, Date serverTime){
        TaximeterLog log = new TaximeterLog(null, EVENT_LOCATION_IGNORED);
        log.location = location;
        log.status = status;
        log.serverTime = serverTime;
        return log;
    }


    /**
     * Fourteen column names; the order must match getFields exactly, or values land under the
     * wrong headers.
     */
    public static List<String> getHeaderFields(){
        return Arrays.asList("jobId",
                "event",
                "date",
                "status",
                "flag",
                "speed",
                "totalDistance",
                "totalDistanceFlag1",
                "totalDistanceFlag2",
                "totalStoppedTime",
                "totalCost",
                "lastLocation",
                "location",
                "serverTime");
    }

    public List<Object> getFields(){
        // A new formatter on each call avoids sharing a SimpleDateFormat across threads; that
        // class is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return Arrays.asList(this.jobId,
                this.event,
                this.date == null?"":formatter.format(this.date),
                this.status,
                this.flag,
                this.speed,
                this.totalDistance,
                this.totalDistanceFlag1,
                this.totalDistanceFlag2,
                this.totalStoppedTime,
                this.totalCost,
                formatLocation(lastLocation),
                formatLocation(location),
                serverTime == null?"":formatter.format(serverTime));
    }

    /**
     * Renders as latitude,longitude, adding "#" and a formatted time only when the fix time is not
     * 0. A null location gives an empty field.
     */
    private String formatLocation(Location location){
        if (location == null){
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return "" +
                location.getLatitude() + "," +
                location.getLongitude() +
                (location.getTime()==0?"":"#" + formatter.format(new Date(location.getTime())));
    }
}
