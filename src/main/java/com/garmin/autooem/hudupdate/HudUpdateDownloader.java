/*
 * Lazily created singleton that downloads a HUD update archive into a fixed update folder on
 * external storage. startDownload reuses a file already on disk when its size matches and fails at
 * once when the expected size is not positive. Otherwise it starts a DownloadWorker, whose
 * callback downloadMsg checks the size again. Done or failed is reported through runnables on new
 * threads, and localPath is kept for UnzipHandler to read later.
 */
package com.garmin.autooem.hudupdate;

import android.app.DownloadManager;
import android.os.Environment;

import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.GarminUtils;
import com.garmin.autooem.util.download.DownloadCallback;
import com.garmin.autooem.util.download.DownloadInfo;
import com.garmin.autooem.util.download.DownloadReq;
import com.garmin.autooem.util.download.DownloadWorker;

import java.io.File;

public final class HudUpdateDownloader implements DownloadCallback{

    private static HudUpdateDownloader instance;

    private String url;

    /**
     * Expected size in bytes; both startDownload and downloadMsg compare the file on disk against
     * it.
     */
    private long fileSize;

    private String localPath;

    /**
     * Computed once at class load from the external storage root. It ends in a separator so file
     * names can be appended directly.
     */
    private static final String updateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator 
            + "Garmin" + File.separator + "update" + File.separator;

    public static HudUpdateDownloader getInstance() {
        if (null == instance) {
            instance = new HudUpdateDownloader();
        }

        return instance;
    }

    private HudUpdateDownloader() {

    }

    private static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private static void notifyDownloadDone() {
        new Thread(new DownloadDoneRunnable()).start();
    }

    private static void notifyDownloadFailed() {
        new Thread(new DownloadFailedRunnable()).start();
    }

    public void startDownload(final String url, final long fileSize) {
        GarminUtils.logError("start hud update download: " + url + " " + fileSize);

        this.url = url;
        this.fileSize = fileSize;

        boolean downloadFlag = true;
        // The file name is derived from the URL, so a repeat request for the same URL maps to the
        // same local path.
        this.localPath = updateDir + UpdateStorage.getFileName(this.url);

        UpdateStorage.makeDirs(updateDir);
        // A file of the expected size is treated as complete, and done is reported without
        // downloading.
        if (UpdateStorage.isFileSizeMatch(this.localPath, this.fileSize)) {
            downloadFlag = false;
            notifyDownloadDone();
        } else {
            // A file of the wrong size is removed first. A size of zero or less cannot be checked,
            // so it is reported as failed.
            deleteFile(this.localPath);
            if (0 >= this.fileSize) {
                downloadFlag = false;
                notifyDownloadFailed();
            }
        }

        if (downloadFlag) {
            DownloadReq req = new DownloadReq(this.url, this.fileSize, updateDir, null, this);
            DownloadWorker worker = new DownloadWorker(req);
            worker.start();
        }
    }

    public String getLocalPath() {
        return this.localPath;
    }
    
    @Override
    public void downloadMsg(DownloadInfo downloadInfo) {
        GarminUtils.logError("hud update download message: " + downloadInfo.mStatus);
        switch (downloadInfo.mStatus) {
            case DownloadManager.STATUS_SUCCESSFUL: {
                String localPath = downloadInfo.mLocPath;
                boolean downloadFlag = true;
                // The finished file is checked against the size given to startDownload; on a
                // mismatch it is deleted and failure is reported.
                if (!UpdateStorage.isFileSizeMatch(localPath, this.fileSize)) {
                    downloadFlag = false;
                    deleteFile(localPath);
                    notifyDownloadFailed();
                } 

                if (downloadFlag) {
                    // The worker may report a different location, so localPath is switched to it
                    // and UnzipHandler then opens the file that was actually written.
                    if (0 != this.localPath.compareToIgnoreCase(localPath)) {
                        this.localPath = localPath;
                    }
                    notifyDownloadDone();
                }
                break;
			}

            case DownloadManager.STATUS_FAILED:
                notifyDownloadFailed();
                break;

            // Other statuses, such as pending or running, are ignored.
            default:
                break;
        }
    }
}
