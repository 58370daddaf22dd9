/*
 * Handles a received ESN. It logs the ESN as a decimal number, stores the hex string on the
 * library's current device, and starts a NaviVerifyThread for that device.
 */
package com.garmin.autooem.hud_support;

import com.garmin.android.hud.library.HudClientDeviceInfo;

final class EsnRunnable implements Runnable {
    private HudController controller;
    private final String esn;

    EsnRunnable(HudController controller, final String esn) {
        this.controller = controller;
        this.esn = esn;
    }

    @Override
    public void run() {
        HudController.log("esn received: " + Long.parseLong(this.esn, 16));

        HudClientDeviceInfo device = this.controller.libController.getDevice();
        device.setESN(this.esn);

        new NaviVerifyThread(device).start();
    }
}
