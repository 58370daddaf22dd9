/*
 * Asks for Bluetooth to be enabled and waits one second. It then checks the HudController
 * singleton every ten seconds and calls reconnect when it reports that one is needed.
 */
package com.garmin.autooem.hud_support;

import com.garmin.autooem.util.GarminUtils;

public final class BluetoothEnableThread extends Thread {

    @Override
    public void run() {
        GarminUtils.requestEnableBluetooth();

        try {
            sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Never exits; an interrupt only prints its stack trace and the loop goes on.
        while (true) {
            if (HudController.getInstance().shouldReconnect()) {
                HudController.getInstance().reconnect();
            }

            try {
                sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
