/*
 * Logging sink with info, warning and error levels, each taking an optional tag.
 */
package com.garmin.android.hud.library;

/**
 * Interface for basic logger setup.
 *
 */

interface IEngineLogger {

    public void logI(String tag, String message);

    public void logW(String tag, String message);

    public void logE(String tag, String message);

    public void logI(String message);

    public void logW(String message);

    public void logE(String message);
}
