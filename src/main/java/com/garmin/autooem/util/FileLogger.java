/*
 * Builds the log file path on embedded storage and hands it to native code.
 */
package com.garmin.autooem.util;

import com.garmin.autooem.NaviActivity;

public class FileLogger {
	
	public static native void setLogFilePath(String logFilePath);

	public static void initLogPath()
	{
		String logFilePath = NaviActivity.getEmbDiskPath()+"/Garmin/log.txt";
		setLogFilePath(logFilePath);
	}
}
