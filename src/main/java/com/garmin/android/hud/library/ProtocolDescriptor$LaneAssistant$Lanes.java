package com.garmin.android.hud.library;

public class ProtocolDescriptor$LaneAssistant$Lanes {

   /**
    * One bit per lane. LANE_LEFT_DOTS -128 is 0x80, and DISPLAY_ALL -1 sets all eight bits.
    */
   public static final byte DISPLAY_ALL = -1;
   public static final byte NO_DISPLAY = 0;
   public static final byte LANE_RIGHT_DOTS = 1;
   public static final byte LANE_RIGHT = 2;
   public static final byte LANE_SECOND_RIGHT = 4;
   public static final byte LANE_RIGHT_CENTER = 8;
   public static final byte LANE_LEFT_CENTER = 16;
   public static final byte LANE_SECOND_LEFT = 32;
   public static final byte LANE_LEFT = 64;
   public static final byte LANE_LEFT_DOTS = -128;
}
