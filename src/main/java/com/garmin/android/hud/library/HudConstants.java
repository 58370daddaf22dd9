package com.garmin.android.hud.library;

/**
 * Static constants value used by HUD HAL library
 */

class HudConstants {
	 
    /**
     * Forms the prefix of HudManager.getVersion, e.g. "1.4.1.dev".
     */
    public final static String libraryVersion = "1.4.1";

   /**
    * Instance fields, not static, so they can only be read through a HudConstants instance.
    */
   public final int METER_TO_KM = 1000;
   public final int YARD_TO_MILE = 1760;
   public final int FOOT_TO_MILE = 5280;
}
