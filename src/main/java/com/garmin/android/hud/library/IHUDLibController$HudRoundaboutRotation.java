package com.garmin.android.hud.library;

/**
 * Rotation argument of setSchematicRoundabout. Only left and right exist.
 */
public enum IHUDLibController$HudRoundaboutRotation {
    HUD_ROUNDABOUT_ROTATION_LEFT,
    HUD_ROUNDABOUT_ROTATION_RIGHT;
    
    private IHUDLibController$HudRoundaboutRotation() {
    }
}
