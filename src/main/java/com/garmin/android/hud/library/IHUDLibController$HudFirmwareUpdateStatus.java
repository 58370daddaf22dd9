package com.garmin.android.hud.library;

/**
 * Reported through IHUDNotificationHandler.firmwareUpdateStatus, together with an int progress.
 */
public enum IHUDLibController$HudFirmwareUpdateStatus {
    HUD_FIRMWARE_UPDATE_STARTED,
    HUD_FIRMWARE_UPDATE_PROGRESS,
    HUD_FIRMWARE_UPDATE_ERROR,
    HUD_FIRMWARE_UPDATE_COMPLETE,
    HUD_FIRMWARE_UPDATE_STOPPED;
    
    private IHUDLibController$HudFirmwareUpdateStatus() {
    }
}
