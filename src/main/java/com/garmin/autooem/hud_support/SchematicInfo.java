/*
 * Mutable holder for the junction schematic returned by native getSchematicInfo. It holds the
 * roadside, the arrow, a list of available exits, the roundabout exit and the roundabout rotation,
 * each typed by nested types of the HUD library controller.
 */
package com.garmin.autooem.hud_support;

import com.garmin.android.hud.library.IHUDLibController;

import java.util.LinkedList;

public class SchematicInfo {
    /**
     * Raw LinkedList, so its element type is unchecked and readers must cast each element
     * themselves.
     */
    private LinkedList availableExits;
    private IHUDLibController.HudRoadside hudRoadside;
    private IHUDLibController.HudSchematicArrow hudSchematicArrow;
    private IHUDLibController.HudRoundaboutExit roundaboutExit;
    private IHUDLibController.HudRoundaboutRotation roundaboutRotation;

    /**
     * Arguments are taken as roadside, arrow, exits, roundabout exit, rotation, which is not the
     * field order; match this order when creating instances.
     */
    public SchematicInfo(IHUDLibController.HudRoadside hudRoadside,
            IHUDLibController.HudSchematicArrow hudSchematicArrow,
            LinkedList availableExits,
            IHUDLibController.HudRoundaboutExit roundaboutExit,
            IHUDLibController.HudRoundaboutRotation roundaboutRotation) {
        this.hudRoadside = hudRoadside;
        this.hudSchematicArrow = hudSchematicArrow;
        // Only the reference is kept, so later changes the caller makes to the list show through
        // getAvailableExits.
        this.availableExits = availableExits;
        this.roundaboutExit = roundaboutExit;
        this.roundaboutRotation = roundaboutRotation;
    }

    /**
     * Returns the stored list itself; changes made through it alter this object's state.
     */
    public LinkedList getAvailableExits() {
        return availableExits;
    }
    
    public IHUDLibController.HudRoadside getHudRoadside() {
        return hudRoadside;
    }
    
    public IHUDLibController.HudSchematicArrow getHudSchematicArrow() {
        return hudSchematicArrow;
    }
    
    public IHUDLibController.HudRoundaboutExit getRoundaboutExit() {
        return roundaboutExit;
    }
    
    public IHUDLibController.HudRoundaboutRotation getRoundaboutRotation() {
        return roundaboutRotation;
    }

    public void setAvailableExits(LinkedList availableExits) {
        this.availableExits = availableExits;
    }

    public void setHudRoadside(IHUDLibController.HudRoadside hudRoadside) {
        this.hudRoadside = hudRoadside;
    }

    public void setHudSchematicArrow(IHUDLibController.HudSchematicArrow hudSchematicArrow) {
        this.hudSchematicArrow = hudSchematicArrow;
    }

    public void setRoundaboutExit(IHUDLibController.HudRoundaboutExit roundaboutExit){
        this.roundaboutExit = roundaboutExit;
    }

    public void setRoundaboutRotation(IHUDLibController.HudRoundaboutRotation roundaboutRotation){
        this.roundaboutRotation = roundaboutRotation;
    }
}
