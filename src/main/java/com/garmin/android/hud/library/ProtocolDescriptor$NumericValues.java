package com.garmin.android.hud.library;

public class ProtocolDescriptor$NumericValues {

   /**
    * Digit 0 is sent as 10 because 0 means NOTHING_TO_DISPLAY.
    */
   public static final byte ZERO = 10;
   public static final byte ACTIVATE_ALL_ELEMENTS = -1;
   public static final byte NOTHING_TO_DISPLAY = 0;
   public static final byte N = 78;
   public static final byte S = 83;
   public static final byte W = 87;
   public static final byte E = 69;
}
