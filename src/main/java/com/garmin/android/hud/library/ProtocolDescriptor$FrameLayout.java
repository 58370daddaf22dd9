package com.garmin.android.hud.library;

public class ProtocolDescriptor$FrameLayout {

   /**
    * START_ID and PRE_END_ID are both 16, which is why finishCommand doubles 16s.
    */
   public static final byte START_ID = 16;
   public static final byte PRE_END_ID = 16;
   public static final byte END_ID = 3;
   public static final short INSTRUMENT_ID = 123;
   public static final int EXT_ID = 5461;
}
