/*
 * Forwards one install progress value to native code. On -1 or 100 it first deletes the downloaded
 * archive and the two extracted files named by the UnzipHandler.
 */
package com.garmin.autooem.hudupdate;

import com.garmin.autooem.hud_support.HUDCommandNativeHelper;

import java.io.File;

final class InstallProgressRunnable implements Runnable {

    private final int progress;
    private UnzipHandler unzipHandler;

    InstallProgressRunnable(UnzipHandler unzipHandler, final int progress) {
        this.unzipHandler = unzipHandler;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (HUDCommandNativeHelper.PROGRESS_ERROR == this.progress
                || HUDCommandNativeHelper.PROGRESS_DONE == this.progress) {
            // Cleanup runs on both failure and success, so after either end the archive and the
            // extracted files are removed.
            File zipFile = new File(this.unzipHandler.zipPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }

            // The extracted paths are unset when unzipping failed before listing the archive
            if (null != this.unzipHandler.sysFilePath) {
                File sysFile = new File(this.unzipHandler.sysFilePath);
                if (sysFile.exists()) {
                    sysFile.delete();
                }
            }

            if (null != this.unzipHandler.secbbFilePath) {
                File secbbFile = new File(this.unzipHandler.secbbFilePath);
                if (secbbFile.exists()) {
                    secbbFile.delete();
                }
            }
        }
        // Sent after cleanup, so native code receives the final value only once deletion has been
        // attempted.
        HUDCommandNativeHelper.installProgress(this.progress);
    }
}
