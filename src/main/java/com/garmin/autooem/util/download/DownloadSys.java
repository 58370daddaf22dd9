/*
 * Queries and cancels system DownloadManager rows by URI substring. getSysDownloadList reads every
 * row in the paused, pending, running, successful or failed state into DownloadInfo objects.
 * getDownloadInfo and cancel scan that list and act on the first row whose URI contains the given
 * text.
 */
package com.garmin.autooem.util.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.garmin.autooem.update.file.UpdateStorage;

import java.util.ArrayList;

public class DownloadSys {

    /**
     * A successful row whose local file no longer has the reported size is returned as failed;
     * only the returned copy changes, not the system row. Returns null when no URI matches.
     */
    public static DownloadInfo getDownloadInfo(String substr) {
        ArrayList<DownloadInfo> downloadList = getSysDownloadList();
        for (DownloadInfo info : downloadList) {
            if (info.mUri.contains(substr)) {
                if (DownloadManager.STATUS_SUCCESSFUL == info.mStatus
                    && !UpdateStorage.isFileSizeMatch(info.mLocPath, info.mFileSize)) {
                    info.mStatus = DownloadManager.STATUS_FAILED;
                }
                return info;
            }
        }
        return null;
    }

    /**
     * Empty text is ignored because every URI contains it, so it would remove the first row of any
     * kind. Only the first match is removed.
     */
    public static void cancel(String substr) {
        if (substr == null || substr.isEmpty()) {
            return;
        }
        ArrayList<DownloadInfo> downloadList = getSysDownloadList();
        for (DownloadInfo i : downloadList) {
            if (i.mUri.contains(substr)) {
                DownloadManager manager = (DownloadManager) UpdateStorage.appContext
                    .getSystemService(Context.DOWNLOAD_SERVICE);
                manager.remove(i.mDownloadId);
                return;
            }
        }
    }

    /**
     * Rows are read in cursor order. An absent or empty cursor gives an empty list, and the cursor
     * is closed on both paths.
     */
    public static synchronized ArrayList<DownloadInfo> getSysDownloadList() {
        ArrayList<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_PAUSED
            | DownloadManager.STATUS_PENDING
            | DownloadManager.STATUS_RUNNING
            | DownloadManager.STATUS_SUCCESSFUL
            | DownloadManager.STATUS_FAILED);
        DownloadManager manager = (DownloadManager) UpdateStorage.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(query);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return downloadList;
        }
        while(cursor != null) {
            DownloadInfo info = new DownloadInfo(cursor);
            downloadList.add(info);
            if (!cursor.moveToNext()) {
                break;
            }
        }
        cursor.close();
        return downloadList;
    }

}
