/*
 * Connection states of the HUD link, compared against the controller's state field.
 */
package com.garmin.autooem.hud_support;

enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED;
}
