/*
 * Singleton that holds the app's HUD connection state and turns engine navigation data into HUD
 * library calls. reconnect picks a device, stops any earlier link, increments connectId and starts
 * the library along with a ConnectTimeoutRunnable. connectionStatus callbacks then move state and,
 * on each connect, reset verification and the one-shot read flags. The poll methods send data only
 * once verified is set. installFiles sets updating, and while it is set shouldReconnect returns
 * false; a complete, error or stopped firmware status clears it. The fields that cross threads are
 * volatile, but the read flags are plain booleans checked and set without a lock.
 */
package com.garmin.autooem.hud_support;

import android.util.Log;

import com.garmin.android.hud.library.HUDLibFactory;
import com.garmin.android.hud.library.HudClientDeviceInfo;
import com.garmin.android.hud.library.IHUDLibController;
import com.garmin.android.hud.library.IHUDNotificationHandler;
import com.garmin.autooem.NaviApplication;
import com.garmin.autooem.hudupdate.UnzipHandler;

import java.util.List;

/**
 * Bridge between the navigation engine (HUDCommandNativeHelper) and the HUD library. The
 * connection is started and kept by BluetoothEnableThread; once connected, StatusPollThread reads
 * brightness, version and serial number once and the navigation data every second. Navigation
 * data goes to the HUD only after the engine has verified the HUD's serial number.
 */
public final class HudController implements IHUDNotificationHandler {
    private static final String TAG = "HudController";

    /**
     * Created lazily under the class lock in getInstance and never reset.
     */
    private static HudController instance = null;

    /**
     * Written from library callbacks and from reconnect, and read from other threads, hence
     * volatile.
     */
    volatile ConnectionState state = ConnectionState.DISCONNECTED;
    IHUDLibController libController;
    /**
     * Incremented once per reconnect before the library starts, so its value identifies the latest
     * attempt.
     */
    volatile int connectId = 0;

    /**
     * Gates every poll method that sends navigation data. It is cleared on each connect and
     * disconnect and set only by onNaviVerified.
     */
    private volatile boolean verified = false;
    /**
     * Set from installFiles until a firmware complete, error or stopped status arrives.
     */
    private volatile boolean updating = false;
    /**
     * One-shot flags for the reads made after each connect; HUD_CONNECTION_STATUS_CONNECTED resets
     * all three.
     */
    private boolean brightnessRead = false;
    private boolean versionRead = false;
    private boolean esnRead = false;

    public static synchronized HudController getInstance() {
        if (instance == null) {
            instance = new HudController();
        }
        return instance;
    }

    private HudController() {

    }

    static void log(String msg) {
        Log.d(TAG, msg);
    }

    // The product description may hold further NUL-separated strings; only the first is kept.
    static String parseVersion(String version) {
        // Example: "1.20\0more" becomes "1.20", and " 1.20 " with no NUL only loses its spaces. A
        // null version throws NullPointerException.
        int end = version.indexOf('\0');
        if (-1 != end) {
            version = version.substring(0, end);
        }
        return version.trim();
    }

    ConnectionState getState() {
        return state;
    }

    public void start() {
        log("start");
        // A new library controller is made on every start, with this object as its notification
        // handler. It must exist before the enable thread runs, because reconnect uses it.
        this.libController = HUDLibFactory.GetLibController(NaviApplication.getContext(), this);
        new BluetoothEnableThread().start();
    }

    public void destroy() {
        log("destroy");
        // Stops only the library; state, verified and the flags keep their values.
        if (null != this.libController) {
            this.libController.stop();
        }
    }

    boolean shouldReconnect() {
        // Both must hold: a HUD that is connecting or connected, or a firmware update in progress,
        // prevents reconnecting.
        return (ConnectionState.DISCONNECTED == this.state) && !this.updating;
    }

    // The stored HUD, or else the first paired device.
    void reconnect() {
        // Only the first paired device is taken, and only when the library has no stored device.
        HudClientDeviceInfo device = this.libController.getDevice();
        if (null == device) {
            List<HudClientDeviceInfo> devices = this.libController.getPairedDeviceList();
            if ((null != devices) && !devices.isEmpty()) {
                device = devices.get(0);
            }
        }

        if (null == device) {
            log("no HUD to connect");
            return;
        }

        log("connect: " + device.getUniqueAddress());
        // Any earlier link or attempt is stopped before the counter moves and the new attempt
        // starts.
        this.libController.stop();
        this.connectId++;
        // Set before start, so shouldReconnect turns false at once and no second reconnect begins
        // meanwhile.
        this.state = ConnectionState.CONNECTING;
        this.libController.start(device);
        // Each attempt gets its own timeout thread, started after the library has begun
        // connecting.
        new Thread(new ConnectTimeoutRunnable(this)).start();
    }

    boolean isPolling() {
        return (ConnectionState.CONNECTED == this.state);
    }

    void pollBrightness() {
        // The flag is set before the read starts, so each connection makes at most one read, even
        // if that read fails.
        if (!this.brightnessRead) {
            this.brightnessRead = true;
            new Thread(new BrightnessReadRunnable(this)).start();
        }
    }

    void pollVersion() {
        if (!this.versionRead) {
            this.versionRead = true;
            // The result comes back through firmwareVersionRetreived.
            this.libController.readFirmwareVersion();
        }
    }

    void pollEsn() {
        if (!this.esnRead) {
            this.esnRead = true;
            new Thread(new SerialNumberReadRunnable(this)).start();
        }
    }

    void pollSpeed() {
        // Until the HUD is verified nothing is sent, not even a hide; once verified, a null info
        // hides the speed element.
        if (this.verified) {
            SpeedInfo info = HUDCommandNativeHelper.getSpeedInfo();
            if (null != info) {
                this.libController.setCurrentSpeed(info.getSpeed(), info.getLimit(), false);
            } else {
                this.libController.hideSpeedInfo();
            }
        }
    }

    void pollLaneInfo() {
        if (this.verified) {
            LaneAssistant info = HUDCommandNativeHelper.getLaneInfo();
            if (null != info) {
                this.libController.setLaneAssistantInfo(info.getFreeLanesLeft(), info.getFreeLanesRight(),
                        info.getActiveLanes());
            } else {
                this.libController.hideLaneAssistant();
            }
        }
    }

    void pollManeuverDistance() {
        if (this.verified) {
            ManeuverDistanceInfo info = HUDCommandNativeHelper.getManeuverDistanceInfo();
            if (null != info) {
                this.libController.setDistanceToNextManeuver(info.getDistance(), info.getUnit());
            } else {
                this.libController.hideDistanceToNextManeuver();
            }
        }
    }

    @SuppressWarnings("unchecked")
    void pollSchematic() {
        // Precedence when several are set: roadside, then arrow, then roundabout. An info with
        // none of them hides the schematic, the same as no info at all.
        if (this.verified) {
            SchematicInfo info = HUDCommandNativeHelper.getSchematicInfo();
            if (null == info) {
                this.libController.hideSchematicInformation();
            } else if (null != info.getHudRoadside()) {
                this.libController.setSchematicApproachingDestinationOnRoadside(info.getHudRoadside());
            } else if (null != info.getHudSchematicArrow()) {
                this.libController.setSchematicArrow(info.getHudSchematicArrow());
            } else if (null != info.getRoundaboutExit()) {
                this.libController.setSchematicRoundabout(info.getAvailableExits(), info.getRoundaboutExit(),
                        info.getRoundaboutRotation());
            } else {
                this.libController.hideSchematicInformation();
            }
        }
    }

    void pollTrafficEta() {
        if (this.verified) {
            TrafficETA info = HUDCommandNativeHelper.getTrafficETA();
            if (null != info) {
                this.libController.setTimeOrTimeToDestination(info.getHours(), info.getMinutes(), info.isInterval(),
                        info.isWarnTraffic(), info.isShowDestinationFlag());
            } else {
                this.libController.hideArrivalTime();
            }
        }
    }

    /**
     * Each call starts its own thread, and BrightnessSetRunnable applies the value.
     */
    void updateBrightness(int brightness) {
        new Thread(new BrightnessSetRunnable(this, brightness)).start();
    }

    // A refused HUD stays connected but is given no navigation data.
    void onNaviVerified(HudClientDeviceInfo device, boolean verified) {
        log("navi verified: " + device.getUniqueAddress() + " " + verified);
        this.verified = verified;
    }

    public void installFiles(String sysPath, String secbbPath) {
        log("install: " + sysPath + " " + secbbPath);
        // Set before the update starts, so a disconnect during flashing does not trigger a
        // reconnect.
        this.updating = true;
        this.libController.startFirmwareUpdate(sysPath, secbbPath);
    }

    @Override
    public void connectionStatus(IHUDLibController.HudConnectionStatus status) {
        log("connection status: " + status);
        switch (status) {
            case HUD_CONNECTION_STATUS_CONNECTED:
                // A new connection starts unverified with every one-shot read pending, and each
                // connect starts another StatusPollThread.
                this.verified = false;
                this.brightnessRead = false;
                this.versionRead = false;
                this.esnRead = false;
                this.state = ConnectionState.CONNECTED;
                HUDCommandNativeHelper.setConnected(true);
                new StatusPollThread().start();
                break;

            case HUD_CONNECTION_STATUS_DISCONNECTED:
                // The read flags are left alone here; the next CONNECTED status resets them.
                this.verified = false;
                this.state = ConnectionState.DISCONNECTED;
                HUDCommandNativeHelper.setConnected(false);
                break;

            case HUD_CONNECTION_STATUS_CONNECTING:
                this.state = ConnectionState.CONNECTING;
                break;

            default:
                break;
        }
    }

    // Install progress below 100 is passed on; 100 is reported once the update is complete.
    @Override
    public void firmwareUpdateStatus(IHUDLibController.HudFirmwareUpdateStatus type, int progress) {
        log("firmware update: " + type + " " + progress);
        switch (type) {
            case HUD_FIRMWARE_UPDATE_PROGRESS:
                if (HUDCommandNativeHelper.PROGRESS_DONE > progress) {
                    UnzipHandler.getInstance().notifyInstallProgress(progress);
                }
                break;

            case HUD_FIRMWARE_UPDATE_COMPLETE:
                this.updating = false;
                UnzipHandler.getInstance().notifyInstallProgress(HUDCommandNativeHelper.PROGRESS_DONE);
                break;

            case HUD_FIRMWARE_UPDATE_ERROR:
            case HUD_FIRMWARE_UPDATE_STOPPED:
                this.updating = false;
                // Error and stopped both clear updating, which allows reconnects again, and both
                // report PROGRESS_ERROR.
                UnzipHandler.getInstance().notifyInstallProgress(HUDCommandNativeHelper.PROGRESS_ERROR);
                break;

            default:
                break;
        }
    }

    @Override
    public void searchFinished(List<HudClientDeviceInfo> searchResult) {
    }

    @Override
    public void firmwareVersionRetreived(IHUDLibController.FirmwareVersionContainer fwString) {
        // A null container or a null version string is dropped. The handling runs on a new thread,
        // away from the library's callback thread.
        if ((null != fwString) && (null != fwString.stringFWVersion)) {
            new Thread(new VersionRunnable(this, fwString.stringFWVersion)).start();
        }
    }

    @Override
    public void serialNumberRetreived(String serialNumber) {
        // A null serial number is dropped, and EsnRunnable runs on its own thread.
        if (null != serialNumber) {
            new Thread(new EsnRunnable(this, serialNumber)).start();
        }
    }
}
