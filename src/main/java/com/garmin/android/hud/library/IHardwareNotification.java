/*
 * Contract through which the hardware layer reports events upward: each event is a status paired
 * with a reason, plus separate calls for a newly found device and for changed device info.
 */
package com.garmin.android.hud.library;

/**
 * Status reports of the hardware layer to the HUD manager and the library controller.
 */
interface IHardwareNotification {

    void hardwareStatus(HardwareStatus status, HardwareStatusReason reason);

    void newDeviceAvailable(HudClientDeviceInfo deviceInfo);

    void updateDeviceInfo(HudClientDeviceInfo deviceInfo);

    /**
     * Sent together with a HardwareStatusReason in hardwareStatus, so one status can carry
     * different causes, such as a start, a failure or progress.
     */
    enum HardwareStatus {
        DEVICE_CONNECTED,
        DEVICE_DISCONNECTED,
        DEVICE_DATA_AVAILABLE,
        DEVICE_SEARCH_STATUS_CHANGED,
        DEVICE_STATUS_CHANGED,
        FIRMWARE_UPDATE_STATUS_CHANGED,
        DEVICE_RECONNECTED
    }

    enum HardwareStatusReason {
        UNKNOWN,
        USER_REQUEST,
        CLIENT_DEVICE_STORED,
        CLIENT_DEVICE_MISSING,
        CLIENT_DEVICE_NOT_AVAILABLE,
        LOST_CONNECTION,
        NOT_AVAILABLE,
        NOT_ENABLED,
        STARTED,
        ENDED,
        FAILED,
        PROGRESS,
        WAS_TURNED_OFF,
        WAS_TURNED_ON,
        IS_TURNING_OFF,
        IS_TURNING_ON
    }
}
