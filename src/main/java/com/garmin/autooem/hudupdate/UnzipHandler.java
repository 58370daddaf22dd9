/*
 * Lazily created singleton that unzips the downloaded update archive into its own folder and
 * starts installation. startUnzip lists the archive and picks the sys and secbb entries. It starts
 * the UnzipWorker only if both are found; otherwise it reports -1. The worker then calls
 * progressMsg, where type 0 starts installFiles on a new thread and -1 reports failure. The three
 * path fields are package-visible so InstallProgressRunnable and SysInstallRunnable can read them.
 */
package com.garmin.autooem.hudupdate;

import com.garmin.autooem.hud_support.HUDCommandNativeHelper;
import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.GarminUtils;
import com.garmin.autooem.util.ProgressInfo;
import com.garmin.autooem.util.ProgressListener;
import com.garmin.autooem.util.unzip.UnzipReq;
import com.garmin.autooem.util.unzip.UnzipWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class UnzipHandler implements ProgressListener {
    private static UnzipHandler instance;

    private UnzipWorker unzipWorker;
    /**
     * Null until the archive has been listed; then reset to empty before the names are matched.
     */
    String sysFilePath;
    String secbbFilePath;
    String zipPath;

    public static UnzipHandler getInstance() {
        if (null == instance) {
            instance = new UnzipHandler();
        }

        return instance;
    }

    private UnzipHandler() {

    }

    private boolean prepareUnzip() {
        // Depends on HudUpdateDownloader having set its localPath, which names the archive to
        // open.
        this.zipPath = HudUpdateDownloader.getInstance().getLocalPath();
        File zipFile = new File(this.zipPath);

        boolean unzipFlag = true;
        if (zipFile.exists()) {
            // Entries are extracted next to the archive, and each path below is built as this
            // folder plus the entry name.
            String dstPath = UpdateStorage.getParentDir(this.zipPath);
            UnzipReq req = new UnzipReq(this.zipPath, dstPath, this);
            try {
                this.unzipWorker = new UnzipWorker(req);
            } catch (IOException e) {
                e.printStackTrace();
                unzipFlag = false;
                notifyInstallProgress(HUDCommandNativeHelper.PROGRESS_ERROR);
            }

            if (unzipFlag) {
                ArrayList<String> fileNameList = unzipWorker.getFileNameList();
                this.sysFilePath = "";
                this.secbbFilePath = "";
                
                for(String fileName : fileNameList) {
                    // Only all-lower "sys" or all-upper "SYS" counts, so "Sys" is skipped. Among
                    // matches, a name that also holds secbb or SECBB is the secbb file, and any
                    // other is the sys file. So "a_sys_secbb.bin" goes to secbbFilePath and
                    // "SYS.bin" goes to sysFilePath. When several names match, the last one wins.
                    if (fileName.matches(".*sys.*|.*SYS.*")) {
                        if (fileName.matches(".*secbb.*|.*SECBB.*")) {
                            this.secbbFilePath = dstPath + fileName;
                        } else {
                            this.sysFilePath = dstPath + fileName;
                        }
                    } 
                }

                // Both files are required; if either is missing, failure is reported and nothing
                // is unzipped.
                if (this.secbbFilePath.isEmpty() || this.sysFilePath.isEmpty()) {
                    unzipFlag = false;
                    notifyInstallProgress(HUDCommandNativeHelper.PROGRESS_ERROR);
                }
            }
        } else {
            unzipFlag = false;
            notifyInstallProgress(HUDCommandNativeHelper.PROGRESS_ERROR);
        }

        return unzipFlag;
    }

    public void notifyInstallProgress(int progress) {
        // Runs on a new thread, so the caller returns before the files are deleted and native code
        // is told.
        InstallProgressRunnable r = new InstallProgressRunnable(this, progress);
        new Thread(r).start();
    }

    public void startUnzip() {
        boolean unzipFlag = prepareUnzip();
        if (unzipFlag) {
            unzipWorker.start();
        }
    }

    @Override
    public void progressMsg(ProgressInfo progressInfo) {
        GarminUtils.logError("hud update unzip message: " + progressInfo.type);
        switch (progressInfo.type) {
        // Type 0 starts installation on a new thread, -1 reports failure, and any other type is
        // ignored.
        case 0:
            SysInstallRunnable sysInstallThread = new SysInstallRunnable(this);
            new Thread(sysInstallThread).start();
            break;

        case -1:
            notifyInstallProgress(HUDCommandNativeHelper.PROGRESS_ERROR);
            break;

            default:
                break;
        }
    }
}
