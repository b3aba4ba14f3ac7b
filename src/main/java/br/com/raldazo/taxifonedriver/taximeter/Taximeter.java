/*
 * Computes a taxi fare from location updates and keeps it stored between runs. startJob either
 * resumes the stored job data when the job id matches or opens a new job at the start cost. Each
 * fused location update arrives on the main thread and is stamped with server time.
 * calculatePartial then adds it to distance, stopped time and cost, and the result is saved
 * through the repository and pushed to the listener. After completeJob, later updates are ignored.
 * Static helpers read and write Preferences directly to clear the meter, take snapshots or read
 * the price without an instance. Every step also appends an entry to TaximeterRepository's shared
 * in-memory log.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import android.content.Context;
import android.location.Location;

import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationEvent;
import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationUpdateEvent;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.MathUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Taximeter {


    /**
     * The status strings are compared with equals against stored job data and the repository
     * status, so changing their text stops stored jobs from matching.
     */
    private static final String STATUS_WORKINPROGRESS = "Em progresso";
    private static final String STATUS_COMPLETED = "Encerrada";
    /**
     * Preferences key read by getLog; the in-memory entries added through
     * TaximeterRepository.addLog are not read from here.
     */
    private static final String TAXIMETER_LOG = "taximeter_log";
    private Date serverTime;

    private TaximeterConfig taximeterConfig;

    private TaximeterJobData jobData;

    private TaximeterListener updateListener;

    private TaximeterRepository repository;

    /**
     * readyToStart is called before the constructor returns, so the listener must already be able
     * to handle it.
     */
    public Taximeter(TaximeterListener updateListener, TaximeterConfig taximeterConfig, TaximeterRepository repository) {
        this.updateListener = updateListener;
        this.taximeterConfig = taximeterConfig;
        this.repository = repository;
        if (updateListener != null){
            updateListener.readyToStart();
        }
    }

    /**
     * jobId must not be null, because the resume check calls jobId.equals. The listener is sent
     * the job data at once, for a new job and a resumed one alike.
     */
    public void startJob(String jobId){
        // When the repository reports the completed status, no job data is loaded, so jobData
        // keeps whatever it held before, which may be null.
        if (!repository.getStatus().equals(STATUS_COMPLETED)) {
            resumeOrStartTaximeterJob(jobId);
            if (updateListener != null) {
                updateListener.onTaximeterUpdate(jobData);
            }
        }else{
            TaximeterRepository.addLog(TaximeterLog.startIgnored(jobId));
        }
    }

    /**
     * Needs jobData from an earlier startJob. Once the status is saved as completed, onEvent logs
     * and drops every later location.
     */
    public void completeJob(){
        jobData.setCurrentStatus(STATUS_COMPLETED);
        saveJobData();
        TaximeterRepository.addLog(TaximeterLog.complete(jobData));
        if (updateListener != null) {
            updateListener.onTaximeterUpdate(jobData);
        }
    }

    /**
     * Works only on stored state: the job data and snapshot slots in Preferences are emptied,
     * while any live instance keeps its own jobData.
     */
    public static void clearTaximeter(Context context){
        Preferences.getInstance(context).setTaximeterJobData(null);
        clearSnapshot(context);
        TaximeterRepository.addLog(TaximeterLog.clear());
    }

    /**
     * Delivered on the main thread, so the calculation and the listener callback run there.
     * jobData must already be set by startJob before any accepted update arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GlobalLocationEvent event){
        if (!(event instanceof GlobalLocationUpdateEvent)){
            return;
        }
        GlobalLocationUpdateEvent e = (GlobalLocationUpdateEvent) event;
        // Only updates whose source is "fused" count; other sources return without a log entry.
        if(!"fused".equals(e.getSource())){
            return;
        }
        Date time = getServerTime();
        // A missing server time also drops the update; the ignored entry records the status and
        // that time, which may be null.
        if (STATUS_COMPLETED.equals(jobData.getCurrentStatus()) || time == null){
            TaximeterRepository.addLog(TaximeterLog.locationIgnored(e.getOutputLocation(), jobData.getCurrentStatus(), time));
            return;
        }
        Location outputLocation = e.getOutputLocation();
        // Replacing the fix time with server time makes stopped-time durations follow the server
        // clock. This changes the event's own Location object.
        outputLocation.setTime(time.getTime());
        calculatePartial(outputLocation);
        // Saving after every accepted update lets a later startJob with the same id resume from
        // this exact point.
        saveJobData();
        if (updateListener != null) {
            updateListener.onTaximeterUpdate(jobData);
        }
    }

    private float getDistance(Location lastLocation, Location location) {
        return lastLocation.distanceTo(location);
    }

    /**
     * Folds one location into the totals, using the stored lastLocation as the previous point.
     */
    private void calculatePartial(Location location){
        // The flag comes from the device clock on each update, so a ride that crosses a window
        // boundary changes rate partway through.
        jobData.setCurrentFlag(getFlag(taximeterConfig, new Date()));

        // The first fix only sets the baseline; nothing is charged for it.
        if (jobData.getLastLocation() == null) {
            jobData.copyAndSetLastLocation(location);
        }else{
            // Converts m/s to km/h, for example 10 m/s * 3600 / 1000 = 36 km/h. A zero speed reads
            // as 0 and so always takes the slow branch.
            double speedKmH = location.getSpeed() > 0f ? (location.getSpeed() * 3600 / 1000) : 0;
            jobData.setCurrentSpeed(speedKmH);

            float distance = getDistance(jobData.getLastLocation(), location);
            if (distance > 0) {
                // distanceTo gives metres, so 250 m becomes 0.25 km before it is added.
                distance = distance / 1000;
                jobData.addToTotalDistance(distance);
            }
            // Below the threshold, time is billed instead of distance, though the step's distance
            // still goes into the totals.
            if (jobData.getCurrentSpeed() < taximeterConfig.getSlowSpeedKm()) {
                // Measured between consecutive server-time stamps; a zero or backwards gap adds
                // neither stopped time nor cost.
                long duration = location.getTime() - jobData.getLastLocation().getTime();
                if (duration > 0) {
                    jobData.addToTotalStoppedTime(duration);
                    // Example: costSlowSpeed 30 gives 0.5 per minute, and a 90000 ms gap is 1.5
                    // minutes, adding 0.75.
                    double costPerMinute = taximeterConfig.getCostSlowSpeed() / 60.0;
                    double minutes = duration / 60000.0F;
                    jobData.addToTotalCost(costPerMinute * minutes);
                }
            }else{
                double partialCost;
                if (jobData.getCurrentFlag() == 1) {
                    // Example: 0.25 km at 4.00 per km adds 1.00.
                    partialCost = distance * taximeterConfig.getCostPerKmFlag1();
                    partialCost = MathUtil.round(partialCost,2);
                } else {
                    partialCost = distance * taximeterConfig.getCostPerKmFlag2();
                }
                jobData.addToTotalCost(partialCost);
            }
            // Runs in both branches, so the per-flag distances add up to the same steps as
            // totalDistance.
            if (jobData.getCurrentFlag() == 1) {
                jobData.addToTotalDistanceFlag1(distance);
            }else{
                jobData.addToTotalDistanceFlag2(distance);
            }
            // Stores a copy as the baseline for the next update.
            jobData.copyAndSetLastLocation(location);
        }
        TaximeterRepository.addLog(TaximeterLog.update(location, jobData));
    }

    /**
     * Returns 1 inside the configured flag 1 hour window and 2 otherwise. Sunday is always 2.
     */
    public static int getFlag(TaximeterConfig config, Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // domingo sempre bandeira 2
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
            return 2;
        }
        int flag1Start;
        int flag1End;
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
            // The Saturday hours may be absent; they then default to 6 and 20.
            flag1Start = config.getFlag1StartTimeSat() ==null?6:config.getFlag1StartTimeSat();
            flag1End = config.getFlag1EndTimeSat() ==null?20:config.getFlag1EndTimeSat();
            // Both Saturday hours set to 0 makes the whole Saturday flag 2.
            if (flag1Start ==0 && flag1End == 0){
                return 2;
            }
        }else{
            flag1Start = config.getFlag1StartTime();
            flag1End = config.getFlag1EndTime();
        }
        int nowHour = cal.get(Calendar.HOUR_OF_DAY);

        // The window is start-inclusive and end-exclusive on the hour. With 6 to 20, 19:59 gives
        // flag 1 and 20:00 gives flag 2. A start at or after the end never gives flag 1.
        if (nowHour >= flag1Start && nowHour < flag1End){
            return 1;
        }
        return 2;
    }

    private void saveJobData(){
        repository.setJobData(jobData);
    }

    private void resumeOrStartTaximeterJob(String jobId){
        TaximeterJobData jobData = repository.getJobData();
        // Resumes only when the stored job has the same id; any other stored job is replaced by a
        // new one.
        if (jobData != null && jobId.equals(jobData.getJobId())){
            this.jobData = jobData;
            TaximeterRepository.addLog(TaximeterLog.resume(this.jobData));
        }else {
            this.jobData = new TaximeterJobData();
            this.jobData.setJobId(jobId);
            this.jobData.setCurrentStatus(STATUS_WORKINPROGRESS);
            // A new job starts at costOnStart and is saved at once, so a restart before the first
            // location still resumes it.
            this.jobData.setTotalCost(taximeterConfig.getCostOnStart());
            saveJobData();
            TaximeterRepository.addLog(TaximeterLog.start(this.jobData));
        }
    }

    public static String getLog(Context context){
        return Preferences.getInstance(context).getString(TAXIMETER_LOG);
    }

    /**
     * These getters return 0, "" or null until startJob has set jobData.
     */
    public int getCurrentFlag(){
        return jobData == null?0:jobData.getCurrentFlag();
    }

    public double getCurrentCost(){
        return jobData == null?0:jobData.getTotalCost();
    }

    public double getCurrentDistance(){
        return jobData == null?0:jobData.getTotalDistance();
    }

    public double getCurrentSpeed(){
        return jobData == null?0:jobData.getCurrentSpeed();
    }

    public String getCurrectJobId(){
        return jobData == null?"":jobData.getJobId();
    }

    /**
     * A null result here makes onEvent drop every location update.
     */
    private Date getServerTime() {
        return Preferences.getInstance().getServerDate();
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public String getCurrentStatus(){
        return jobData == null?"":jobData.getCurrentStatus();
    }

    public Location getLastLocation(){
        if(jobData == null){
            return null;
        }
        return jobData.getLastLocation();
    }

    /**
     * Reads the stored job without needing an instance; returns 0 when no job is stored.
     */
    public static double getCurrentTaximeterPrice(Context context){
        TaximeterJobData jobData = Preferences.getInstance(context).getTaximeterJobData();
        return jobData == null?0:jobData.getTotalCost();
    }

    /**
     * Copies the stored job and its total cost into separate snapshot slots, and resets the
     * cancelable flag to true.
     */
    public static void saveSnapshot(Context context){
        Preferences preferences = Preferences.getInstance(context);
        TaximeterJobData jobData = preferences.getTaximeterJobData();
        preferences.setTaximeterSnapshot(jobData);
        preferences.setTaximeterTotalCostSnapshot(jobData==null?null:jobData.getTotalCost());
        preferences.setTaximeterSnapshotCancelable(true);
    }

    public static void setSnapshotCancelable(boolean cancelable, Context context){
        Preferences.getInstance(context).setTaximeterSnapshotCancelable(cancelable);
    }

    public static boolean isSnapshotCancelable(Context context){
        return Preferences.getInstance(context).isTaximeterSnapshotCancelable();
    }

    /**
     * Resets both snapshot slots to null and the cancelable flag to true, the same state
     * saveSnapshot starts from.
     */
    public static void clearSnapshot(Context context){
        Preferences.getInstance(context).setTaximeterSnapshot(null);
        Preferences.getInstance(context).setTaximeterTotalCostSnapshot(null);
        Preferences.getInstance(context).setTaximeterSnapshotCancelable(true);
    }

    public static TaximeterJobData getSnapshot(Context context){
        return Preferences.getInstance(context).getTaximeterSnapshot();
    }

    public static Double getTotalCostSnapshot(Context context){
        return Preferences.getInstance(context).getTaximeterTotalCostSnapshot();
    }


}
