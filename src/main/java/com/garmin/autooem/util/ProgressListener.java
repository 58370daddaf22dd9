/*
 * Callback that receives each ProgressInfo update as it is reported.
 */
package com.garmin.autooem.util;

public interface ProgressListener {
	void progressMsg(ProgressInfo progMsg);
}
