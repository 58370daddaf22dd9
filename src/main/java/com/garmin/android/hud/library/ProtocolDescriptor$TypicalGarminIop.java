package com.garmin.android.hud.library;

import java.util.Map;
import java.util.TreeMap;

public class ProtocolDescriptor$TypicalGarminIop {

   public static final int GRM_PRODUCT_NUM = 0;
   /**
    * 5462 exceeds 0xFF, so commands using it get the six-byte extension header. Byte-sized ids
    * such as PRODUCT_REQUEST_ID 254 go straight into the command byte.
    */
   public static final short EXT_ID = 5462;
   public static final byte DOWNLOAD_ESN_EXT_ID = 10;
   public static final int DOWNLOAD_ESN_IOP_UNIT_ID_DATA = 38;
   public static final byte GET_BT_ADDRESS_EXT_ID = 10;
   public static final int GET_BT_ADDRESS_IOP_BT_ADDR_DATA = 351;
   public static final byte SET_BRIGHTNESS_EXT_ID = 15;
   public static final int SET_BRIGHTNESS_MIN_VALUE = 1;
   public static final int SET_BRIGHTNESS_MAX_VALUE = 100;
   public static final int GET_LUMINANCE_LOOP_DATA = 1;
   public static final int SET_LUMINANCE_LOOP_DATA = 2;
   public static final int LUMINANCE_AUTO_VALUE = 0;
   public static final int HUD_HELLO_LOOP_DATA = 3;
   public static final short GET_BT_ADDRESS_LOOP_DATA = 430;
   public static final short DOWNLOAD_ESN_LOOP_DATA = 14;
   public static final int IOP_HELLO = 5463;
   public static final short PRODUCT_REQUEST_ID = 254;
   public static final int PRODUCT_REQUEST_PID_PRODUCT_DATA = 255;
   public static final int PLAY_ANIMATION_LOOP_DATA = 3;
   public static final int PLAY_CONNECTION_ANIMATION_LOOP_DATA = 4;
   public static final int PLAY_CONNECTED_ANIMATION_LOOP_DATA = 5;
   /**
    * Payload 3 has no constant here; PlayAnimationCommand uses the literal for CONNECTED.
    */
   public static final int ANIMATION_STOP_PLAYING_PAYLOAD = 0;
   public static final int ANIMATION_BLINKING_PAYLOAD = 1;
   public static final int ANIMATION_CYCLING_PAYLOAD = 2;
   public static final int ANIMATION_CYCLING_ONLY_PAYLOAD = 4;
   public static final int ANIMATION_DEMO_PAYLOAD = 5;
   public static final int ANIMATION_DE_ME_TEST_PAYLOAD = 6;
   public static final int ANIMATION_BOOTING_PAYLOAD = 7;
   public static final short IOP_HUD_UNIT_STATUS_MESSAGE = 5463;
   public static final short IOP_HUD_STS_LUMINANCE = 1;
   /**
    * Keys must be Float, because TreeMap compares keys and an Integer lookup throws
    * ClassCastException. Keys are kept in ascending order.
    */
   public static final Map LuminanceMap = new TreeMap();

   // brightness percentage -> luminance value
   static {
      LuminanceMap.put(1.0F, 20);
      LuminanceMap.put(10.0F, 1500);
      LuminanceMap.put(20.0F, 3000);
      LuminanceMap.put(30.0F, 4500);
      LuminanceMap.put(50.0F, 7500);
      LuminanceMap.put(70.0F, 10000);
      LuminanceMap.put(100.0F, 15000);
   }
}
