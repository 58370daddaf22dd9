/*
 * Mutable holder for the arrival-time data from native getTrafficETA: hours and minutes, plus
 * flags for traffic warning, interval and destination flag.
 */
package com.garmin.autooem.hud_support;

public class TrafficETA {
    /**
     * Stored as given; nothing here limits minutes to 0..59 or hours to any range.
     */
    private int hours;
    private int minutes;
    private boolean warnTraffic;
    private boolean interval;
    private boolean showDestinationFlag;

    /**
     * Arguments follow field order: hours, minutes, warnTraffic, interval, showDestinationFlag.
     * The compiler cannot tell the three booleans apart, so keep their order exactly.
     */
    public TrafficETA(int hours, int minutes, boolean warnTraffic, boolean interval,boolean showDestinationFlag) {
        this.hours = hours;
        this.minutes = minutes;
        this.warnTraffic = warnTraffic;
        this.interval = interval;
        this.showDestinationFlag = showDestinationFlag;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }
    
    public boolean isInterval() {
        return interval;
    }

    public boolean isShowDestinationFlag() {
        return showDestinationFlag;
    }

    public boolean isWarnTraffic() {
        return warnTraffic;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setInterval(boolean interval) {
        this.interval = interval;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setShowDestinationFlag(boolean showDestinationFlag) {
        this.showDestinationFlag = showDestinationFlag;
    }

    public void setWarnTraffic(boolean warnTraffic) {
        this.warnTraffic = warnTraffic;
    }
}
