/*
 * Logs failure and reports progress -1 to native code; HudUpdateDownloader runs it on its own
 * thread.
 */
package com.garmin.autooem.hudupdate;

import com.garmin.autooem.hud_support.HUDCommandNativeHelper;
import com.garmin.autooem.util.GarminUtils;

final class DownloadFailedRunnable implements Runnable {

    @Override
    public void run() {
        GarminUtils.logError("hud update downloadFaild");
        HUDCommandNativeHelper.downloadProgress(HUDCommandNativeHelper.PROGRESS_ERROR);
    }
}
