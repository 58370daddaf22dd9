/*
 * Logs completion and reports progress 100 to native code; HudUpdateDownloader runs it on its own
 * thread.
 */
package com.garmin.autooem.hudupdate;

import com.garmin.autooem.hud_support.HUDCommandNativeHelper;
import com.garmin.autooem.util.GarminUtils;

final class DownloadDoneRunnable implements Runnable {

    @Override
    public void run() {
        GarminUtils.logError("hud update downloadDone");
        HUDCommandNativeHelper.downloadProgress(HUDCommandNativeHelper.PROGRESS_DONE);
    }
}
