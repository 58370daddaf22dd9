/*
 * Describes one download: the URI to fetch, the expected size, and a primary and an optional
 * alternate local path, each built from a directory plus the file name that
 * UpdateStorage.getFileName gives for the URI.
 */
package com.garmin.autooem.util.download;

import com.garmin.autooem.update.file.UpdateStorage;

public class DownloadReq {
    // download uri
    public String mUri;

    public long mFileSize;

    // local file path
    public String mLocPath;

    /**
     * Null when no alternate directory was given; newDownload then has no location to retry.
     */
    public String mLocPathEx;

    public DownloadCallback mCallback;

    public DownloadReq( String uri, long size,
        String dir, String dirEx, DownloadCallback callback) {
        mUri = uri;
        mFileSize = size;
        mCallback = callback;
        mLocPath = dir + UpdateStorage.getFileName(uri);
        mLocPathEx = (dirEx == null) ? null : (dirEx + UpdateStorage.getFileName(uri));
    }

    /**
     * The query parameter is added to mUri only, and the local file name still comes from the bare
     * uri. So uri a.zip with param k=v downloads a.zip?k=v to dir plus the name for a.zip.
     */
    public DownloadReq( String uri, long size, String dir, String dirEx,
        String param, DownloadCallback callback) {
        if (param == null || param.isEmpty()) {
            mUri = uri;
        } else {
            mUri = uri + '?' + param;
        }
        mFileSize = size;
        mCallback = callback;
        mLocPath = dir + UpdateStorage.getFileName(uri);
        mLocPathEx = (dirEx == null) ? null : (dirEx + UpdateStorage.getFileName(uri));
    }
}
