package com.garmin.android.hud.library;

/**
 * HUD command unique ids
 */
class HudConstants$CommandUniqueIds {
    /**
     * Used by shouldBeIgnored to match commands of one kind. Values are not contiguous: 8 is
     * unassigned, and the special commands start at 20. HeadingCommand reports
     * DistanceToNextManeuver.
     */
    public static final int Schematic = 0;
    public static final int LaneAssistant = 1;
    public static final int DistanceToNextManeuver = 2;
    public static final int SpeedcamWarner = 3;
    public static final int TrafficETA = 4;
    public static final int SpeedSpeedwarner = 5;
    public static final int GpsSignalIcon = 6;
    public static final int BtCommunicationTest = 7;
    public static final int ExtendedSchematic = 9;
    
    public static final int HudSpecialDevelopmentCommand = 20;
    public static final int HudSpecialDownloadEsnCommand = 30;
    public static final int HudSpecialGetBtAddress = 31;
    public static final int HudSpecialProductRequest = 32;
    public static final int HudSpecialSetBrightness = 21;
    public static final int HudSpecialGetBrightness = 22;

    public static final int HudSpecialControlAnimation = 25;

    public static final int HudSpecialFirmwareUpdate = 40;

    public static final int HudSpecialToggleAutoclean = 50;
    public static final int HudSpecialToggleShipoutDevice = 51;
}
