/*
 * Mutable pair of current speed and speed limit as shorts, as returned by native getSpeedInfo,
 * stored without range checks.
 */
package com.garmin.autooem.hud_support;

public class SpeedInfo {
    private short speed;
    private short limit;
    
    public SpeedInfo(short speed, short limit) {
        this.speed = speed;
        this.limit = limit;
    }

    public short getLimit() {
        return limit;
    }

    public short getSpeed() {
        return speed;
    }

    public void setLimit(short limit) {
        this.limit = limit;
    }
    
    public void setSpeed(short speed) {
        this.speed = speed;
    }
}
