/*
 * Receives each DownloadInfo snapshot that DownloadWorker reports while it starts and observes a
 * download.
 */
package com.garmin.autooem.util.download;

public interface DownloadCallback {
    public abstract void downloadMsg(DownloadInfo info);
}
