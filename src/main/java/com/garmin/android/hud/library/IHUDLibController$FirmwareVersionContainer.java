package com.garmin.android.hud.library;

/**
 * Firmware version as a string and as an int. Both fields are public and not final.
 */
public class IHUDLibController$FirmwareVersionContainer {
    public String stringFWVersion;
    public int numericFWVersion;
}
