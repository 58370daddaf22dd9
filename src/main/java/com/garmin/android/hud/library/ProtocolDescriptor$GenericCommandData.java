package com.garmin.android.hud.library;

public class ProtocolDescriptor$GenericCommandData {

   /**
    * Same three values as START_ID, PRE_END_ID and END_ID in FrameLayout.
    */
   public static final byte START_IDENTIFIER = 16;
   public static final byte END_IDENTIFIER = 16;
   public static final byte END_BYTE = 3;
}
