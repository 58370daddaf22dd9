/*
 * Runs one DownloadReq through the system DownloadManager and reports to the request's callback.
 * start() first looks for a finished file of the expected size at either local path, then for a
 * system row with the same URI to reuse. It enqueues a new download only when neither gives a
 * usable state. While something is in progress, a DownloadObserver calls queryDownloadStatus on
 * each change; that method reads the row by the id kept in mDownloadInfo and forwards it. Success,
 * failure or a vanished row unregisters the observer, and later changes are ignored.
 */
package com.garmin.autooem.util.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garmin.autooem.update.file.UpdateStorage;

import java.io.File;
import java.util.ArrayList;

public class DownloadWorker {

    /**
     * Observed with descendants, so a change to any download row under this URI triggers a status
     * query for the tracked id.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    private DownloadReq mReq;

    private DownloadManager mManager;

    private DownloadObserver mObserver;

    private DownloadInfo mDownloadInfo;

    /**
     * Destination of the current download; it is reported as the path when space runs out.
     */
    private String mLocPath;

    public DownloadWorker(DownloadReq req) {
        mReq = req;
        mManager = (DownloadManager) UpdateStorage.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadInfo = new DownloadInfo();
    }

    /**
     * The primary path wins over the alternate when both hold a file of the expected size. The
     * system list is searched only when neither does.
     */
    private void chckDownloaded() {
        if (UpdateStorage.isFileSizeMatch(mReq.mLocPath, mReq.mFileSize)) {
            mDownloadInfo.mStatus = DownloadManager.STATUS_SUCCESSFUL;
            mDownloadInfo.mLocPath = mReq.mLocPath;
        } else if (UpdateStorage.isFileSizeMatch(mReq.mLocPathEx, mReq.mFileSize)) {
            mDownloadInfo.mStatus = DownloadManager.STATUS_SUCCESSFUL;
            mDownloadInfo.mLocPath = mReq.mLocPathEx;
        } else {
            chckDownloading();
        }
    }

    /**
     * Only the first row whose URI contains the requested URI is examined. A row removed here
     * leaves mDownloadInfo in its reset failed state, so start() enqueues a fresh download. A
     * failed row is always removed, never resumed.
     */
    private void chckDownloading() {
        ArrayList<DownloadInfo> downloadList = DownloadSys.getSysDownloadList();
        for (DownloadInfo i : downloadList) {
            if (!i.mUri.contains(mReq.mUri)) {
                continue;
            }
            switch (i.mStatus) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_PAUSED:
                // Adopting the system row also adopts its download id, which queryDownloadStatus
                // then follows, and its path.
                mDownloadInfo = i;
                mLocPath = i.mLocPath;
                break;
            case DownloadManager.STATUS_RUNNING:
                // a running download without a local file cannot be reused
                if (i.mLocPath == null) {
                    mManager.remove(i.mDownloadId);
                } else {
                    mDownloadInfo = i;
                    mLocPath = i.mLocPath;
                }
                break;
            // A finished system download is reused only if its file has the requested size, not
            // just the size the row reports.
            case DownloadManager.STATUS_SUCCESSFUL:
                if (UpdateStorage.isFileSizeMatch(i.mLocPath, mReq.mFileSize)) {
                    mDownloadInfo = i;
                } else {
                    mManager.remove(i.mDownloadId);
                }
                break;
            case DownloadManager.STATUS_FAILED:
                mManager.remove(i.mDownloadId);
                break;
            }
            return;
        }
    }

    /**
     * Safe to call more than once. Clearing mObserver is also what makes queryDownloadStatus
     * ignore later changes.
     */
    private void end() {
        if (mObserver != null) {
            UpdateStorage.appContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * Returns null when the id no longer has a row, which queryDownloadStatus reports as a
     * failure.
     */
    private DownloadInfo getDownloadInfoById(long id) {
        DownloadInfo info;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = mManager.query(query);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            info = null;
        } else {
            info = new DownloadInfo(cursor);
            cursor.close();
        }
        return info;
    }

    /**
     * Allows both mobile and Wi-Fi networks, shows a notification and a downloads UI entry, and
     * writes to the given file path.
     */
    private DownloadManager.Request getDownloadReq(String destPath) {
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(mReq.mUri));
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
            | DownloadManager.Request.NETWORK_WIFI)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setVisibleInDownloadsUi(true)
            .setDestinationUri(Uri.fromFile(new File(destPath)));
        return req;
    }

    /**
     * mLocPath records which destination was actually used; it is reported later if space runs
     * out. Returns false when no destination took the download.
     */
    private boolean newDownload() {
        // A SecurityException on the primary path leads to one attempt at the alternate path; any
        // other exception gives up without trying it. mLocPath is set before each enqueue, so it
        // names the path being attempted.
        try {
            UpdateStorage.makeDirs(UpdateStorage.getParentDir(mReq.mLocPath));
            mLocPath = mReq.mLocPath;
            DownloadManager.Request req = getDownloadReq(mReq.mLocPath);
            mDownloadInfo.mDownloadId = mManager.enqueue(req);
            Log.e("NaviNative", "start download: " + mReq.mUri + " to " + mReq.mLocPath);
        } catch (SecurityException e) {
            Log.e("NaviNative", "download SecurityException: " + e.getMessage());
            // retry with the alternative location
            if (mReq.mLocPathEx != null) {
                try {
                    UpdateStorage.makeDirs(UpdateStorage.getParentDir(mReq.mLocPathEx));
                    mLocPath = mReq.mLocPathEx;
                    DownloadManager.Request req = getDownloadReq(mReq.mLocPathEx);
                    mDownloadInfo.mDownloadId = mManager.enqueue(req);
                    Log.e("NaviNative", "start download: " + mReq.mUri + " to " + mReq.mLocPathEx);
                    return true;
                } catch (Exception ex) {
                    Log.e("NaviNative", "download SecurityException: " + ex.getMessage());
                }
            }
            // mDownloadInfo still holds the reset failed state, which start() passes to the
            // callback.
            return false;
        } catch (Exception e) {
            Log.e("NaviNative", "download SecurityException: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Called on every change under the downloads URI. The callback receives the fresh snapshot for
     * every status, including paused, pending and running. Changes still in flight once observing
     * has ended are dropped.
     */
    final synchronized void queryDownloadStatus() {
        if (mObserver == null) {
            return;
        }
        DownloadInfo info = getDownloadInfoById(mDownloadInfo.mDownloadId);
        // The tracked row is gone, for example after DownloadSys.cancel removed it. Observing
        // stops before the failure is reported.
        if (info == null) {
            Log.e("NaviNative", "download not exist");
            end();
            info = new DownloadInfo();
            info.mStatus = DownloadManager.STATUS_FAILED;
            info.mReason = DownloadManager.ERROR_UNKNOWN;
            mReq.mCallback.downloadMsg(info);
            return;
        }
        // Paused, pending and running only forward the snapshot and keep observing.
        switch(info.mStatus) {
        case DownloadManager.STATUS_PAUSED:
            break;
        case DownloadManager.STATUS_PENDING:
            break;
        case DownloadManager.STATUS_RUNNING:
            break;
        case DownloadManager.STATUS_SUCCESSFUL:
            Log.e("NaviNative", "download successful");
            end();
            break;
        case DownloadManager.STATUS_FAILED:
            Log.e("NaviNative", "download failed, reason: " + info.mReason);
            // The failed row is removed before observing ends, so it does not stay in the system
            // list.
            mManager.remove(info.mDownloadId);
            if (DownloadManager.ERROR_INSUFFICIENT_SPACE == info.mReason) {
                // report the required space plus a 10 MB margin
                info.mFileSize = mReq.mFileSize + 10485760L;
                info.mLocPath = mLocPath;
            }
            end();
            break;
        }
        // Reached for every status, so the callback sees each snapshot, including statuses outside
        // the five cases.
        mReq.mCallback.downloadMsg(info);
    }

    public void start() {
        // Reset first so that, when no check below finds anything, the status is failed and a new
        // download is enqueued.
        mDownloadInfo.reset();
        chckDownloaded();
        // Pending, paused and running come from an adopted system row and fall through to
        // observing.
        switch (mDownloadInfo.mStatus) {
        case DownloadManager.STATUS_PENDING:
        case DownloadManager.STATUS_PAUSED:
        case DownloadManager.STATUS_RUNNING:
            break;
        // A finished file is reported once, and nothing is observed.
        case DownloadManager.STATUS_SUCCESSFUL:
            mReq.mCallback.downloadMsg(mDownloadInfo);
            return;
        case DownloadManager.STATUS_FAILED:
            if (newDownload()) {
                break;
            }
            // Not enqueued: the failure is reported at once and nothing is observed.
            mReq.mCallback.downloadMsg(mDownloadInfo);
            return;
        // Any other status returns without a callback or an observer.
        default:
            return;
        }
        // Registered only once an id is known, either enqueued or adopted, because every change is
        // resolved through that id.
        mObserver = new DownloadObserver(this, null);
        UpdateStorage.appContext.getContentResolver().registerContentObserver(CONTENT_URI, true, mObserver);
        // Without a network the download stays queued and observed. The callback hears at once
        // that it is waiting for a network instead of hearing nothing until the system moves the
        // download.
        if (!UpdateStorage.isNetworkConnected()) {
            mDownloadInfo.mStatus = DownloadManager.STATUS_PAUSED;
            mDownloadInfo.mReason = DownloadManager.PAUSED_WAITING_FOR_NETWORK;
            mReq.mCallback.downloadMsg(mDownloadInfo);
        }
    }
}
