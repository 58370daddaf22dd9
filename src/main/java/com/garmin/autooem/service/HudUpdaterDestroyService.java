/*
 * Unbound service whose only work is error-level logging before and after the default onCreate,
 * onDestroy and onTaskRemoved handling, so these lifecycle events show in the log.
 */
package com.garmin.autooem.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class HudUpdaterDestroyService extends Service{
    private final static String TAG = HudUpdaterDestroyService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Null means a bind request gets no interface to call.
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "Service DestroyService onCreate started.");
        super.onCreate();
        Log.e(TAG, "Service DestroyService onCreate finished.");
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "Service DestroyService onDestroy started.");
        super.onDestroy();
        Log.e(TAG, "Service DestroyService onDestroy finished.");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the task that started the service is removed by the user.
        Log.e(TAG, "Service DestroyService onTaskRemoved started.");
        super.onTaskRemoved(rootIntent);
        Log.e(TAG, "Service DestroyService onTaskRemoved finished.");
    }
}
