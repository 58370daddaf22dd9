/*
 * Applies one requested brightness to the HUD through the controller's library, logging the
 * request first.
 */
package com.garmin.autooem.hud_support;

final class BrightnessSetRunnable implements Runnable {
    private HudController controller;
    private final int brightness;

    BrightnessSetRunnable(HudController controller, int brightness) {
        this.controller = controller;
        this.brightness = brightness;
    }

    @Override
    public void run() {
        HudController.log("setBrightness: " + this.brightness);
        // Values outside -1..10 are dropped silently, and so is any value while the controller
        // state is not CONNECTED.
        if ((-1 <= this.brightness) && (10 >= this.brightness)
                && (ConnectionState.CONNECTED == this.controller.state)) {
            // -1 turns on automatic adjustment. Levels 0 to 10 are scaled by ten, so 7 becomes 70.
            if (-1 == this.brightness) {
                this.controller.libController.enableAutomaticBrightnessAdjustment();
            } else {
                this.controller.libController.setBrightnessLevel(this.brightness * 10);
            }
        }
    }
}
