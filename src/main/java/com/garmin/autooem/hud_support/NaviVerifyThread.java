/*
 * Verifies a HUD device with native verifyHUD while the controller stays connected, and reports a
 * definite result back to the controller at most once. Each round parses the device's hex ESN and
 * calls verifyHUD with the device's unique address. On a network error it waits ten seconds and
 * tries again.
 */
package com.garmin.autooem.hud_support;

import com.garmin.android.hud.library.HudClientDeviceInfo;

public final class NaviVerifyThread extends Thread {
    private HudClientDeviceInfo deviceInfo;

    public NaviVerifyThread(HudClientDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    private static boolean isConnected() {
        ConnectionState state = HudController.getInstance().getState();
        return (ConnectionState.CONNECTED == state);
    }

    @Override
    public void run() {
        while (isConnected()) {
            HudClientDeviceInfo device = this.deviceInfo;
            String addr = device.getUniqueAddress();
            // The ESN is held as hex text, so "1A" parses to 26.
            long esn = Long.parseLong(device.getESN(), 16);

            HudController.log("start navi verify: " + addr + " " + esn);
            int ret = HUDCommandNativeHelper.verifyHUD(addr, esn);
            HudController.log("navi verify result: " + ret);

            // State is checked again after verifyHUD returns, so a result that arrives after a
            // disconnect is dropped without a callback.
            if (isConnected()) {
                if (HUDCommandNativeHelper.VERIFY_ERROR_NET == ret) {
                    try {
                        sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An ESN error reports false and success reports true. Any other return value
                    // ends the loop with no callback at all.
                    if (HUDCommandNativeHelper.VERIFY_ERROR_ESN == ret) {
                        HudController.getInstance().onNaviVerified(this.deviceInfo, false);
                    } else if (HUDCommandNativeHelper.VERIFY_SUCCESS == ret) {
                        HudController.getInstance().onNaviVerified(this.deviceInfo, true);
                    }
                    break;
                }
            } else {
                // No longer connected.
                break;
            }
        }
    }
}
