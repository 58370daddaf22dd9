/*
 * Polling loop that runs while the controller reports polling. About once a second it refreshes
 * brightness, version, ESN, speed, lanes, maneuver distance, schematic and traffic ETA through the
 * controller.
 */
package com.garmin.autooem.hud_support;

public final class StatusPollThread extends Thread {

    @Override
    public void run() {
        // isPolling is checked only between rounds, so a stop takes effect after the current round
        // and its sleep.
        while (HudController.getInstance().isPolling()) {
            HudController.getInstance().pollBrightness();
            HudController.getInstance().pollVersion();
            HudController.getInstance().pollEsn();
            HudController.getInstance().pollSpeed();
            HudController.getInstance().pollLaneInfo();
            HudController.getInstance().pollManeuverDistance();
            HudController.getInstance().pollSchematic();
            HudController.getInstance().pollTrafficEta();
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
