/*
 * Runs delayed connection retries: each message calls handleConnectionRetry() under the service's
 * lock. Because the weak reference may already be cleared, a message that outlives the service is
 * dropped.
 */
package com.garmin.android.hud.library;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ConnectionRetryHandler extends Handler
{
	private final WeakReference mService;

	/**
	 * Created with the default Handler constructor, so it runs on the looper of the thread that
	 * builds the service.
	 */
	ConnectionRetryHandler(AndroidBluetoothHardwareInterfaceService service)
	{
		this.mService = new WeakReference(service);
	}
	
	@Override
	public void handleMessage(Message msg)
	{	
        AndroidBluetoothHardwareInterfaceService service = (AndroidBluetoothHardwareInterfaceService) mService.get();
        if (service != null) {
			synchronized (service) {
	        	if(service.log != null) service.log.logI(AndroidBluetoothHardwareInterfaceService.TAG, "ConnectionRetryHandler.handleMessage(...): Call .handleConnectionRetry()");
	        	service.handleConnectionRetry();
			}
        }
	}
}
