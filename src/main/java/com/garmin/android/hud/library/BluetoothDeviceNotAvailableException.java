/*
 * Unchecked exception thrown by init() when the device has no Bluetooth adapter; connect and
 * search catch it and return.
 */
package com.garmin.android.hud.library;

class BluetoothDeviceNotAvailableException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	final AndroidBluetoothHardwareInterfaceService service;
	
	BluetoothDeviceNotAvailableException(AndroidBluetoothHardwareInterfaceService service)
	{
		super();
		this.service = service;
	}
}
