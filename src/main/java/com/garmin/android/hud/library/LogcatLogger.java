/*
 * Routes IEngineLogger calls to Android's Log at warning, info and error levels. The one-argument
 * forms use the fixed tag HudLogcatLogger, and the two-argument forms use the caller's tag.
 */
package com.garmin.android.hud.library;

import android.util.Log;

class LogcatLogger implements IEngineLogger {

    private static final String TAG = "HudLogcatLogger";

    @Override
    public void logW(String msg)
    {
        Log.w(TAG, msg);
    }

    @Override
    public void logW(String tag, String msg)
    {
        Log.w(tag, msg);
    }
    @Override
    public void logI(String msg)
    {
        Log.i(TAG, msg);
    }

    @Override
    public void logI(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    @Override
    public void logE(String msg)
    {
        Log.e(TAG, msg);
    }

    @Override
    public void logE(String tag, String msg)
    {
        Log.e(tag, msg);
    }

}
