/*
 * Shared constants: the library version string, distance conversion factors, the unique ids that
 * commands report through getUniqueId, and the marker bytes of the device protocol.
 */
package com.garmin.android.hud.library;

/**
 * Static constants value used by HUD HAL library
 */

class HudConstants {
	 
    /**
     * HudManager.getVersion appends either the build number or ".dev" to this.
     */
    public final static String libraryVersion = "1.4.1";

   /**
    * These are instance fields, not static, so reading them needs a HudConstants instance. The
    * values are 1000 metres per kilometre, 1760 yards per mile and 5280 feet per mile.
    */
   public final int METER_TO_KM = 1000;
   public final int YARD_TO_MILE = 1760;
   public final int FOOT_TO_MILE = 5280;

 /**
  * HUD command unique ids
  */
 static class CommandUniqueIds {
     public static final int Schematic = 0;
     public static final int LaneAssistant = 1;
     /**
      * HeadingCommand reports this id (2) as its unique id.
      */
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

 static class GarminProtocolDescriptor {
     public final static byte EndOfText = (byte) 0x03;
     public final static byte AckMarker = (byte) 0x06;
     public final static byte NakMarker = (byte) 0x15;
     public final static byte DataLinkEscape = (byte) 0x10;
 }
}
