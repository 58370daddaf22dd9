/*
 * Reads the current brightness from native code and passes it to the given controller's
 * updateBrightness.
 */
package com.garmin.autooem.hud_support;

final class BrightnessReadRunnable implements Runnable {
    private HudController controller;

    BrightnessReadRunnable(HudController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        int curBrightness = HUDCommandNativeHelper.getBrightness();

        this.controller.updateBrightness(curBrightness);
    }
}
