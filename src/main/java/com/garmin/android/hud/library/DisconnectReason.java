package com.garmin.android.hud.library;

/**
 *  Used by deviceDisconnect(...) to specify the reason for the disconnect
 */
enum DisconnectReason
{
    /** Device disconnected by user */
    USER_REQUEST,

    /** Device could not be connected to, connection attempt failed */
    CANNOT_CONNECT,

    /** Existing connection lost */
    CONNECTION_LOST,

    /** Internal use only */
    INTERNAL_USE,
};
