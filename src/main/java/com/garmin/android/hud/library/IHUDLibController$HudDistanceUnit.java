package com.garmin.android.hud.library;

/**
 * Unit argument of IHUDLibController.setDistanceToNextManeuver, covering metric and imperial
 * lengths.
 */
public enum IHUDLibController$HudDistanceUnit {
    HUD_DISTANCE_UNIT_METER,
    HUD_DISTANCE_UNIT_KILOMETER,
    HUD_DISTANCE_UNIT_MILE,
    HUD_DISTANCE_UNIT_FOOT,
    HUD_DISTANCE_UNIT_YARD;
    
    private IHUDLibController$HudDistanceUnit() {
    }
}
