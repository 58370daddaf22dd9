/*
 * Carries the zip path, destination directory and progress listener, which UnzipWorker reads
 * directly.
 */
package com.garmin.autooem.util.unzip;

import com.garmin.autooem.util.ProgressListener;

public class UnzipReq {
    String mZipPath;

    String mDestPath;

    ProgressListener mCallback;

    public UnzipReq(String src, String dest, ProgressListener cb) {
        mZipPath = src;
        mDestPath = dest;
        mCallback = cb;
    }
}
