package com.garmin.android.hud.library;

/**
 * In firmware mode HudManager advances on COMMAND_SEND_OK, retries on NOT_ACKNOWLEDGED, ignores
 * ACKNOWLEDGED and fails on the rest.
 */
public enum ICommandResponseListener$CommandStatus {
    COMMAND_SEND_OK, UNKNOWN, COMMAND_RECEIVE_TIMEOUT,
    COMMAND_RECEIVE_ACKNOWLEDGED, COMMAND_RECEIVE_NOT_ACKNOWLEDGED, COMMAND_RECEIVE_FAIL_PARSING_RESPONSE
    // PARSING / DESERIALIZE GOES WRONG SO BAD DATA
}
