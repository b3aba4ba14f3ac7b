/*
 * Running totals for one metered job: status, current flag and speed, distances overall and per
 * flag, stopped time and cost. Taximeter adds to these totals on each update and saves the whole
 * object through the repository.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import android.location.Location;

import br.com.raldazo.taxifonedriver.util.MathUtil;

import java.io.Serializable;

public class TaximeterJobData implements Serializable {
    private String jobId;
    private String currentStatus;
    /**
     * 0 until the first non-baseline update sets it to 1 or 2.
     */
    private int currentFlag;
    private double currentSpeed;
    /**
     * In kilometres, as Taximeter adds them.
     */
    private double totalDistance;
    private double totalDistanceFlag1;
    private double totalDistanceFlag2;
    /**
     * Milliseconds spent below the slow-speed threshold.
     */
    private long totalStoppedTime;
    private double totalCost;
    /**
     * Location is not Serializable, so Java serialization (an intent extra, saved state) carries
     * the totals without this baseline; Preferences stores it with the totals.
     */
    private transient Location lastLocation;

    public TaximeterJobData() {
    }

    public void addToTotalDistance(double partial){
        this.totalDistance += partial;
    }

    public void addToTotalDistanceFlag1(double partial){
        this.totalDistanceFlag1 += partial;
    }

    public void addToTotalDistanceFlag2(double partial){
        this.totalDistanceFlag2 += partial;
    }

    /**
     * Compound assignment narrows the double sum back to long, dropping any fraction.
     */
    public void addToTotalStoppedTime(double partial){
        this.totalStoppedTime += partial;
    }

    public void addToTotalCost(double partial){
        this.totalCost += partial;
    }

    /**
     * Keeps a copy made by Location's copy constructor, so later changes to the caller's object
     * leave the baseline as it was; null clears it.
     */
    public void copyAndSetLastLocation(Location location){
        this.lastLocation = location == null?null : new Location(location);
    }

    /**
     * The rounded getters pass 2, 5 and 3 places to MathUtil.round; TaximeterLog records these
     * values instead of the raw totals.
     */
    public double getTotalCostRounded(){
        return MathUtil.round(this.totalCost,2);
    }

    public double getTotalDistanceRounded(){
        return MathUtil.round(this.totalDistance,5);
    }

    public double getTotalDistanceFlag1Rounded(){
        return MathUtil.round(this.totalDistanceFlag1,3);
    }

    public double getTotalDistanceFlag2Rounded(){
        return MathUtil.round(this.totalDistanceFlag2,3);
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public int getCurrentFlag() {
        return currentFlag;
    }

    public void setCurrentFlag(int currentFlag) {
        this.currentFlag = currentFlag;
    }

    public long getTotalStoppedTime() {
        return totalStoppedTime;
    }

    public void setTotalStoppedTime(long totalStoppedTime) {
        this.totalStoppedTime = totalStoppedTime;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(double currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public void setTotalDistanceFlag1(double totalDistanceFlag1) {
        this.totalDistanceFlag1 = totalDistanceFlag1;
    }

    public void setTotalDistanceFlag2(double totalDistanceFlag2) {
        this.totalDistanceFlag2 = totalDistanceFlag2;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
