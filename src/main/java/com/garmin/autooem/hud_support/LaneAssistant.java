/*
 * Mutable holder for the three int lane values returned by native getLaneInfo: free lanes on the
 * left, free lanes on the right, and active lanes.
 */
package com.garmin.autooem.hud_support;

public class LaneAssistant {
    private int activeLanes;
    private int freeLanesLeft;
    private int freeLanesRight;
    
    /**
     * Arguments are taken as left, right, active, which is not the field declaration order, so
     * callers must pass them in this order.
     */
    public LaneAssistant(int freeLanesLeft, int freeLanesRight, int activeLanes) {
        this.freeLanesLeft = freeLanesLeft;
        this.freeLanesRight = freeLanesRight;
        this.activeLanes = activeLanes;
    }

    public int getActiveLanes() {
        return activeLanes;
    }

    public int getFreeLanesLeft() {
        return freeLanesLeft;
    }

    public int getFreeLanesRight() {
        return freeLanesRight;
    }

    public void setActiveLanes(int activeLanes) {
        this.activeLanes = activeLanes;
    }

    public void setFreeLanesLeft(int freeLanesLeft) {
        this.freeLanesLeft = freeLanesLeft;
    }

    public void setFreeLanesRight(int freeLanesRight) {
        this.freeLanesRight = freeLanesRight;
    }

}
