package com.garmin.android.hud.library;

/**
 * Value reported through IHUDNotificationHandler.connectionStatus, one of three states.
 */
public enum IHUDLibController$HudConnectionStatus {
    HUD_CONNECTION_STATUS_CONNECTED,
    HUD_CONNECTION_STATUS_DISCONNECTED,
    HUD_CONNECTION_STATUS_CONNECTING;
    
    private IHUDLibController$HudConnectionStatus() {
    }
}
