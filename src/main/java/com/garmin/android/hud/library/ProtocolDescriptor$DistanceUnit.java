package com.garmin.android.hud.library;

public class ProtocolDescriptor$DistanceUnit {

   /**
    * Single unit codes, not flags: 1 and 3 share a bit.
    */
   public static final byte UNIT_METER = 1;
   public static final byte UNIT_KILOMETER = 3;
   public static final byte UNIT_MILE = 5;
   public static final byte UNIT_FEET = 8;
   public static final byte UNIT_YARD = 16;
}
