package com.garmin.android.hud.library;

public class ProtocolDescriptor$Schematic$Type {

   /**
    * One bit per maneuver type. DIRECTION -128 is 0x80, and DISPLAY_ALL sets every bit.
    */
   public static final byte DISPLAY_ALL = -1;
   public static final byte NO_DISPLAY = 0;
   public static final byte TURN_OR_GO_STRAIGHT = 1;
   public static final byte EXIT = 2;
   public static final byte ROUNDABOUT_LEFT = 4;
   public static final byte ROUNDABOUT_RIGHT = 8;
   public static final byte U_TURN_LEFT = 16;
   public static final byte U_TURN_RIGHT = 32;
   public static final byte DESTINATION = 64;
   public static final byte DIRECTION = -128;
}
