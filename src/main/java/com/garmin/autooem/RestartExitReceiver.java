/*
 * Receiver for the restart and exit broadcasts that tears down the HUD controller, stops the
 * destroy service if one was started, and kills the process. The restart action also starts
 * RestartService before the kill; any other action is ignored.
 */
package com.garmin.autooem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmin.autooem.hud_support.HudController;
import com.garmin.autooem.service.RestartService;

final class RestartExitReceiver extends BroadcastReceiver {
    private NaviActivity activity;

    RestartExitReceiver(NaviActivity act) {
        activity = act;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Get the broadcasted message
        String intentStr = intent.getAction();
    
        if (intentStr.equals("com.garmin.autooem.restart") == true) {
            HudController hc = HudController.getInstance();
            hc.destroy();
    
            // RestartService is started before killProcess, since nothing in this process runs
            // after that call.
            activity.startService(new Intent(activity, RestartService.class));
            
            // mDestroyService is null until an install result of SUCCESS or NO_INSTALL has started
            // it.
            if (activity.mDestroyService != null)
            {
                activity.stopService(activity.mDestroyService);
            }
            
            // kill the process
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (intentStr.equals("com.garmin.autooem.exit") == true) {
            HudController hc = HudController.getInstance();
            hc.destroy();
            if (activity.mDestroyService != null) {
                activity.stopService(activity.mDestroyService);
            }
    
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
