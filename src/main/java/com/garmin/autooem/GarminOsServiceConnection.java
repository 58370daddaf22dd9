package com.garmin.autooem;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Connection used for the bind in InstallStatusHandler. The binder is not kept; the callbacks only
 * log.
 */
final class GarminOsServiceConnection implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // called when the connection with the service has been established
        Log.d(NaviActivity.TAG, "garminos service is bound");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // called when the connection with the service has been ended
        Log.v(NaviActivity.TAG, "garminos service is unbound");
    }
    
}
