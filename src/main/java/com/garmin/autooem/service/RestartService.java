/*
 * On creation, relaunches the app's launcher activity in a new task, then asks to stop itself.
 */
package com.garmin.autooem.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garmin.autooem.NaviApplication;

public class RestartService extends Service
{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
		// The new-task flag is needed because the activity is started from a non-activity context.
		i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		NaviApplication.getContext().startActivity( i );

		stopSelf();

		super.onCreate();
	}
}
