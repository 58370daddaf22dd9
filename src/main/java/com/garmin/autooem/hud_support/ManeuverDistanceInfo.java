/*
 * Mutable pair of a float distance and its HudDistanceUnit from the HUD library, as returned by
 * native getManeuverDistanceInfo.
 */
package com.garmin.autooem.hud_support;

import com.garmin.android.hud.library.IHUDLibController;

public class ManeuverDistanceInfo {
    /**
     * Stored as given; nothing here rounds it or checks its range.
     */
    private float distance;
    private IHUDLibController.HudDistanceUnit unit;
    
    public ManeuverDistanceInfo(float distance, IHUDLibController.HudDistanceUnit unit) {
        this.distance = distance;
        this.unit = unit;
    }

    public float getDistance() {
        return this.distance;
    }

    public IHUDLibController.HudDistanceUnit getUnit() {
        return this.unit;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setUnit(IHUDLibController.HudDistanceUnit unit) {
        this.unit = unit;
    }

}
