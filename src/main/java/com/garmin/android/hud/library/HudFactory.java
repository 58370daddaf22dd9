package com.garmin.android.hud.library;

/**
 * HudFactory is the Garmin HUD Hardware Abstraction Layer. HUDFactory provides the Application Developer for Garmin HUD, 
 * with all the required classes and interfaces.
 * 
 *
 */
class HudFactory {
	
    private static HudManager mHudManagerImpl = null;
	
	/**
	 * Construct and return an implementation object of IHudManager.
	 * 
	 * @return {@link IHudManager}
	 */
	public static IHudManager getHudManager() {
		// Created on the first call; every later call returns the same instance.
		if (mHudManagerImpl == null) {
		    mHudManagerImpl = new HudManager();
		}
		return mHudManagerImpl;
	}
}
