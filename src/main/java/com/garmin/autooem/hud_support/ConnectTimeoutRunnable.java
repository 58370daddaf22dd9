/*
 * Watchdog for one connection attempt. It records the controller's connectId, sleeps fifteen
 * seconds, and then stops the library if that same attempt is still connecting.
 */
package com.garmin.autooem.hud_support;

final class ConnectTimeoutRunnable implements Runnable {
    private HudController controller;

    ConnectTimeoutRunnable(HudController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        // Captured before sleeping. If connectId differs after the wait, this timer leaves the
        // newer attempt alone.
        int curId = this.controller.connectId;
        try {
            Thread.sleep(15000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Stop only if the same connection attempt is still pending
        if ((curId == this.controller.connectId)
                && (ConnectionState.CONNECTING == this.controller.state)) {

            HudController.log("connect overtime");

            this.controller.libController.stop();
        }
    }
}
