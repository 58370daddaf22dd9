package com.garmin.autooem.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class NaviService extends Service
{
	// the Watchdog logs periodically while the Service is alive
    private final Runnable watchdog = new NaviWatchdog();

	// BINDER
	private final IBinder binder = new NaviBinder();

    // JNI

	// implemented in native code, this method is the service's main method;
	// it returns a status code.
	public static native int android_service_main();

	private int status = 0;
	/**
	 * The watchdog gets its own thread as soon as the service object is constructed, before
	 * onCreate. Nothing here stops it.
	 */
	public NaviService () {
	    Log.d("NaviService", "Activate Navi service's watchdog");
		new Thread(watchdog).start();

    }

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}


	@Override
	public void onCreate() {
	    Log.d("NaviService", "Activate Navi service");
	    // The native main runs inside onCreate, so onCreate returns only after it returns. The
	    // status code is only logged.
	    status = android_service_main();
	    Log.d("NaviService", "android_service_main() status = " + status);
	}

	@Override
	public void onDestroy() {
		Log.d("NaviService","onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}


}
