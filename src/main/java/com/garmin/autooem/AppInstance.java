/*
 * Stores one shared Context through initAppInstance; getAppContext returns it, or null before that
 * call.
 */
package com.garmin.autooem;

import android.content.Context;

public class AppInstance {

	private static Context mCtx = null;
	
	public static Context getAppContext() {
		return mCtx;
	}
	public static void initAppInstance(Context ctx) {
		mCtx = ctx;
	}
	
}
