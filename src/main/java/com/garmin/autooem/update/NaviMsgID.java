/*
 * Integer codes for download progress and result; 100 marks the start, 101 to 109 carry message,
 * success, pause, running, error and not-found states.
 */
package com.garmin.autooem.update;

public class NaviMsgID {
	public static final int DOWNLOAD_MSG = 101;
	public static final int DOWNLOAD_SUCCESS = 102;
	public static final int DOWNLOAD_PAUSE = 103;
	public static final int DOWNLOAD_RUNNING = 104;
	public static final int DOWNLOAD_NO_NET_CONN = 105;
	public static final int DOWNLOAD_INSUFF_SPACE = 106;
	public static final int DOWNLOAD_FAILD = 107;
	public static final int DOWNLOAD_NOT_EXIST = 108;
	public static final int DOWNLOAD_UNKNOWN=109;
	
	public static final int DOWNLOAD_START = 100;
}
