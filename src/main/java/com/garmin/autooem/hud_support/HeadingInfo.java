/*
 * Immutable holder of a single heading value set at construction.
 */
package com.garmin.autooem.hud_support;

public class HeadingInfo {
    private float heading;

    public HeadingInfo(float heading) {
        this.heading = heading;
    }

    public float getHeading() {
        return heading;
    }
}
