/*
 * Waits one second, then asks the controller's library to read the HUD serial number; no result is
 * returned here.
 */
package com.garmin.autooem.hud_support;

final class SerialNumberReadRunnable implements Runnable {
    private HudController controller;

    SerialNumberReadRunnable(HudController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.controller.libController.readSerialNumber();
    }
}
