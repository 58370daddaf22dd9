/*
 * Unchecked exception thrown by init() when the enable-Bluetooth activity cannot be started;
 * connect and search catch it.
 */
package com.garmin.android.hud.library;

class InternalFailException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	final AndroidBluetoothHardwareInterfaceService service;
	
	InternalFailException(AndroidBluetoothHardwareInterfaceService service)
	{
		super();
		this.service = service;
	}
}
