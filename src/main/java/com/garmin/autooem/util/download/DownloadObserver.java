/*
 * Forwards every change notification under the observed downloads URI to the worker's status
 * query, whatever selfChange is.
 */
package com.garmin.autooem.util.download;

import android.database.ContentObserver;
import android.os.Handler;

class DownloadObserver extends ContentObserver {

    final DownloadWorker worker;

    public DownloadObserver(DownloadWorker w, Handler h) {
        super(h);
        worker = w;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.worker.queryDownloadStatus();
    }
}
