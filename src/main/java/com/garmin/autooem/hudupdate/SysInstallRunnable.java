/*
 * Passes the extracted sys and secbb file paths held by the UnzipHandler to
 * HudController.installFiles, on whatever thread runs it.
 */
package com.garmin.autooem.hudupdate;

import com.garmin.autooem.hud_support.HudController;

final class SysInstallRunnable implements Runnable {
    private UnzipHandler unzipHandler;

    SysInstallRunnable(UnzipHandler unzipHandler) {
        this.unzipHandler = unzipHandler;
    }
    
    @Override
    public void run() {
        HudController.getInstance().installFiles(this.unzipHandler.sysFilePath, this.unzipHandler.secbbFilePath);
    }
}
