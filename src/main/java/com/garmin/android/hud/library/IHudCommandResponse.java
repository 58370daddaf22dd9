/*
 * Handles the device's reply to a command, given id, size and payload, and reports a status,
 * result validity and a wait timeout.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

interface IHudCommandResponse {
    static final int WAIT_RESPONSE_DEFAULT_VALUE = -1;
    static final int NOT_EXPECTING_RESPONSE_VALUE = -2;

    ICommandResponseListener.CommandStatus processResponse(int id, long size, ByteBuffer data);

    boolean hasValidResult();

    int responseWaitTimeout();
}
