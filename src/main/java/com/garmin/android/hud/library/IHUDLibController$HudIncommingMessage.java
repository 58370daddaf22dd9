package com.garmin.android.hud.library;

/**
 * ManeuverDistanceCommand writes a marker byte into display position 1 for each value except
 * HUD_MESSAGE_NONE.
 */
public enum IHUDLibController$HudIncommingMessage {
    HUD_MESSAGE_NONE,
    HUD_MESSAGE_INCOMMING_CALL,
    HUD_MESSAGE_INCOMMING_KAKAO,
    HUD_MESSAGE_INCOMMING_MESSAGE;
    
    private IHUDLibController$HudIncommingMessage() {
    }
}
