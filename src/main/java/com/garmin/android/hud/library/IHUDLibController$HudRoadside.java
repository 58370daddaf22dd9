package com.garmin.android.hud.library;

/**
 * Argument of setSchematicApproachingDestinationOnRoadside. UNKNOWN is a value in its own right.
 */
public enum IHUDLibController$HudRoadside {
    HUD_ROADSIDE_UNKNOWN,
    HUD_ROADSIDE_LEFT,
    HUD_ROADSIDE_RIGHT;
    
    private IHUDLibController$HudRoadside() {
    }
}
