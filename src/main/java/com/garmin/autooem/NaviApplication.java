/*
 * Application that loads the NaviApk native library when the class loads and keeps itself as the
 * instance that getContext returns.
 */
package com.garmin.autooem;

import android.app.Application;
import android.content.Context;

public class NaviApplication extends Application {

    private static NaviApplication instance = null;

    static {
        System.loadLibrary("NaviApk");
    }

    public NaviApplication() {
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
