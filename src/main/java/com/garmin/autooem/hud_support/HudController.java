package com.garmin.autooem.hud_support;

import com.garmin.android.hud.library.HudClientDeviceInfo;
import com.garmin.android.hud.library.IHUDLibController;

// SKELETON: to be completed (issue 5)
public final class HudController {
    private static HudController instance = null;

    ConnectionState state = ConnectionState.DISCONNECTED;
    IHUDLibController libController;
    int connectId = 0;

    public static synchronized HudController getInstance() {
        if (instance == null) {
            instance = new HudController();
        }
        return instance;
    }

    static void log(String msg) {
    }

    static String parseVersion(String version) {
        return version;
    }

    ConnectionState getState() {
        return state;
    }

    public void start() {
    }

    public void destroy() {
    }

    boolean shouldReconnect() {
        return false;
    }

    void reconnect() {
    }

    boolean isPolling() {
        return false;
    }

    void pollBrightness() {
    }

    void pollVersion() {
    }

    void pollEsn() {
    }

    void pollSpeed() {
    }

    void pollLaneInfo() {
    }

    void pollManeuverDistance() {
    }

    void pollSchematic() {
    }

    void pollTrafficEta() {
    }

    void updateBrightness(int brightness) {
    }

    void onNaviVerified(HudClientDeviceInfo device, boolean verified) {
    }

    public void installFiles(String sysPath, String secbbPath) {
    }
}
