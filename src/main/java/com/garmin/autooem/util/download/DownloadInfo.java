/*
 * Holds one snapshot of a DownloadManager row: its id, status, reason, total and downloaded byte
 * counts, URI and local file name. The cursor constructor reads the current row. The no-argument
 * constructor starts in the failed state, which DownloadWorker.start treats as having no usable
 * download.
 */
package com.garmin.autooem.util.download;

import android.app.DownloadManager;
import android.database.Cursor;
import android.util.Log;

public class DownloadInfo {

    public int mStatus;

    public int mReason;

    public long mDownloadId;

    public long mFileSize;

    public long mDownloadSize;

    public String mUri;

    public String mLocPath; // file local path

    DownloadInfo() {
        reset();
    }

    /**
     * Reads the row the cursor currently points at; the caller positions the cursor and closes it.
     */
    DownloadInfo(Cursor cursor) {
        mDownloadId  = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        mStatus      = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        mReason      = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        mFileSize    = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        mDownloadSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        mUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        mLocPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
    }

    void Log() {
        Log.e("NaviNative", "download info: "
            + "\n download id: " + mDownloadId
            + "\n status: " + mStatus
            + "\n reasion: " + mReason
            + "\n file size: " + mFileSize
            + "\n download size: " + mDownloadSize
            + "\n uri: " + mUri
            + "\n local path: " + mLocPath);
    }

    /**
     * Failed with an unknown error is the starting state; start() enqueues a new download when no
     * check replaces it.
     */
    void reset() {
        mStatus = DownloadManager.STATUS_FAILED;
        mReason = DownloadManager.ERROR_UNKNOWN;
    }
}
