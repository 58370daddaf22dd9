/*
 * Uncaught-exception handler that logs the thread name, the message and each stack frame under the
 * NaviNative tag, then hands the exception to the handler it wraps.
 */
package com.garmin.autooem;

import android.util.Log;

final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    CrashLogHandler(Thread.UncaughtExceptionHandler defaultExcepHandler) {
        defaultHandler = defaultExcepHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        Log.e("NaviNative", "============ uncaughtException ===============");
        Log.e("NaviNative", "thread: " + thread.getName());
        Log.e("NaviNative", "message: " + ex.getMessage());
        Log.e("NaviNative", "location: ");

        for (StackTraceElement element : ex.getStackTrace()) {
            Log.e("NaviNative", element.getFileName() + " " + element.getClassName() + " " + element.getMethodName() + " " + element.getLineNumber());
        }

        // Delegating keeps the platform's normal crash handling; a null wrapped handler would
        // throw here.
        defaultHandler.uncaughtException(thread, ex);
    }

}
