/*
 * Defines a package-private enum with exactly two model constants, HUD and HUDPLUS.
 */
package com.garmin.autooem.hud_support;

enum HudModel {
    HUD,
    HUDPLUS;
}
