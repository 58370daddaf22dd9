package com.garmin.android.hud.library;

public class ProtocolDescriptor$Schematic$ExtendedType {

   /**
    * Sequential codes 0 to 10, not bit flags, so values cannot be combined.
    */
   public static final byte NOTHING_TO_DISPLAY = 0;
   public static final byte OVERPASS = 1;
   public static final byte OVERPASS_ENTER = 2;
   public static final byte OVERPASS_RIGHT = 3;
   public static final byte OVERPASS_LEFT = 4;
   public static final byte TUNNEL = 5;
   public static final byte TUNNEL_ENTER = 6;
   public static final byte TUNNEL_RIGHT = 7;
   public static final byte TUNNEL_LEFT = 8;
   public static final byte PTURN_RIGHT = 9;
   public static final byte PTURN_LEFT = 10;
}
