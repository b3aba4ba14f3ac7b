/*
 * Holds the fare settings Taximeter reads: per-km rates for the two flags, an hourly charge below
 * a speed threshold, a starting fare, and the flag 1 hour windows for weekdays and Saturday.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import java.io.Serializable;

public class TaximeterConfig implements Serializable {

    /**
     * Per-km rates; Taximeter multiplies them by each step's distance in kilometres.
     */
    private Double costPerKmFlag1;
    private Double costPerKmFlag2;
    /**
     * Taken as a per-hour charge: Taximeter divides it by 60 to get a per-minute rate.
     */
    private Double costSlowSpeed;
    private Double costOnStart;
    /**
     * Threshold in km/h; speeds strictly below it bill time instead of distance.
     */
    private Integer slowSpeedKm;
    /**
     * Hours of the day, compared with Calendar.HOUR_OF_DAY, that bound the weekday flag 1 window:
     * start inclusive, end exclusive.
     */
    private Integer flag1StartTime;
    private Integer flag1EndTime;
    private Integer flag1StartTimeSat;
    private Integer flag1EndTimeSat;


    /**
     * The Saturday hours are not required here because getFlag defaults them; a null in any other
     * field makes the config invalid.
     */
    public boolean isValid(){
        return costPerKmFlag1!=null
                && costPerKmFlag2 !=null
                && costSlowSpeed!=null
                && costOnStart!=null
                && slowSpeedKm !=null
                && flag1StartTime !=null
                && flag1EndTime !=null;
    }

    public TaximeterConfig() {
    }

    public Double getCostPerKmFlag1() {
        return costPerKmFlag1;
    }

    public void setCostPerKmFlag1(Double costPerKmFlag1) {
        this.costPerKmFlag1 = costPerKmFlag1;
    }

    public Double getCostPerKmFlag2() {
        return costPerKmFlag2;
    }

    public void setCostPerKmFlag2(Double costPerKmFlag2) {
        this.costPerKmFlag2 = costPerKmFlag2;
    }

    public Double getCostSlowSpeed() {
        return costSlowSpeed;
    }

    public void setCostSlowSpeed(Double costSlowSpeed) {
        this.costSlowSpeed = costSlowSpeed;
    }

    public Double getCostOnStart() {
        return costOnStart;
    }

    public void setCostOnStart(Double costOnStart) {
        this.costOnStart = costOnStart;
    }

    public Integer getSlowSpeedKm() {
        return slowSpeedKm;
    }

    public void setSlowSpeedKm(Integer slowSpeedKm) {
        this.slowSpeedKm = slowSpeedKm;
    }

    public Integer getFlag1StartTime() {
        return flag1StartTime;
    }

    public void setFlag1StartTime(Integer flag1StartTime) {
        this.flag1StartTime = flag1StartTime;
    }

    public Integer getFlag1EndTime() {
        return flag1EndTime;
    }

    public void setFlag1EndTime(Integer flag1EndTime) {
        this.flag1EndTime = flag1EndTime;
    }

    public Integer getFlag1StartTimeSat() {
        return flag1StartTimeSat;
    }

    public void setFlag1StartTimeSat(Integer flag1StartTimeSat) {
        this.flag1StartTimeSat = flag1StartTimeSat;
    }

    public Integer getFlag1EndTimeSat() {
        return flag1EndTimeSat;
    }

    public void setFlag1EndTimeSat(Integer flag1EndTimeSat) {
        this.flag1EndTimeSat = flag1EndTimeSat;
    }
}
