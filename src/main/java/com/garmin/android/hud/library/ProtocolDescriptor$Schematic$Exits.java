package com.garmin.android.hud.library;

public class ProtocolDescriptor$Schematic$Exits {

   public static final byte DISPLAY_ALL = -1;
   public static final byte NO_DISPLAY = 0;
   /**
    * One bit per clock position, rising counter-clockwise from 6 o'clock; -128 is 0x80.
    */
   public static final byte EXIT_6_OCLOCK = 1;
   public static final byte EXIT_4_30_OCLOCK = 2;
   public static final byte EXIT_3_OCLOCK = 4;
   public static final byte EXIT_1_30_OCLOCK = 8;
   public static final byte EXIT_12_OCLOCK = 16;
   public static final byte EXIT_10_30_OCLOCK = 32;
   public static final byte EXIT_9_OCLOCK = 64;
   public static final byte EXIT_7_30_OCLOCK = -128;
   /**
    * The destination values reuse the 12, 9 and 3 o'clock bits.
    */
   public static final byte EXIT_DESTINATION_UNKNOWN = 16;
   public static final byte EXIT_DESTINATION_LEFT = 64;
   public static final byte EXIT_DESTINATION_RIGHT = 4;
}
