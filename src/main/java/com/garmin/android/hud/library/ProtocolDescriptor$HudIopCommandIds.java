package com.garmin.android.hud.library;

public class ProtocolDescriptor$HudIopCommandIds {

   /**
    * First payload byte naming the HUD element; SchematicCommand writes Schematic, which is 1.
    */
   public static final byte Schematic = 1;
   public static final byte ExtendedSchematic = 9;
   public static final byte LaneAssistant = 2;
   public static final byte DistanceToNextManeuver = 3;
   public static final byte SpeedcamWarner = 4;
   public static final byte TrafficETA = 5;
   public static final byte SpeedSpeedwarner = 6;
   public static final byte GpsSignalIcon = 7;
   public static final byte BtCommunicationTest = 8;
}
