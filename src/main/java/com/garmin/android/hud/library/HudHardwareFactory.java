/*
 * Creates one AndroidBluetoothHardwareInterfaceService on the first call and returns that same
 * instance afterwards, so later Context arguments are ignored.
 */
package com.garmin.android.hud.library;

import android.content.Context;

/**
 * Factory providing IHardwareInterface implementations.
 *
 */
class HudHardwareFactory {

	private static AndroidBluetoothHardwareInterfaceService uniqueInstance = null;

	
	public static IHardwareInterface createAndroidBluetoothDevice(Context context) {
		if (uniqueInstance == null) {
			uniqueInstance = new AndroidBluetoothHardwareInterfaceService(context);
		}
		return uniqueInstance;
	}
	
}
