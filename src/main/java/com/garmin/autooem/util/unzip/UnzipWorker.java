/*
 * Extracts a zip archive on its own thread into a destination directory and reports through the
 * request's ProgressListener. The constructor opens the archive, so getDestSize and
 * getFileNameList can inspect its file entries before run() starts. run() walks the entries in
 * archive order and rejects any that would land outside the destination. It recreates each file,
 * streams its bytes and reports the cumulative byte count after each read. The first error is
 * reported as a text message and ends extraction without the completion message.
 */
package com.garmin.autooem.util.unzip;

import com.garmin.autooem.util.ProgressInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipWorker extends Thread {

    // 1M buffer size
    private static final int BUFF_SIZE = 0x00100000;

    private ZipFile mZipFile;

    private UnzipReq mReq;

    public UnzipWorker(UnzipReq req) throws IOException {
        mReq = req;
        mZipFile = new ZipFile(mReq.mZipPath);
    }

    /**
     * An existing file is deleted and recreated empty. A failure to create it is reported, but
     * run() still goes on to open it for writing.
     */
    private void prepareEntry(String path, boolean isDir) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (isDir) {
            if (!file.exists()) {
                file.mkdir();
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                mReq.mCallback.progressMsg(new ProgressInfo().setStringValue(e.getMessage()));
            }
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links, and the trailing separator stops a sibling
     * such as /data/out2 from passing for /data/out. With base /data/out, entry ../x resolves to
     * /data/x and is rejected.
     */
    private boolean isInsideDest(String path) throws IOException {
        String base = new File(mReq.mDestPath).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Sums the uncompressed sizes that ZipEntry records for file entries and skips directories.
     */
    public long getDestSize() {
        long size = 0;
        ZipEntry ent;
        Enumeration< ? > entries = mZipFile.entries();
        while (entries.hasMoreElements() ) {
            ent = (ZipEntry)entries.nextElement();
            if (!ent.isDirectory()) {
                size += ent.getSize();
            }
        }
        return size;
    }

    public ArrayList getFileNameList() {
        ArrayList nameList = new ArrayList();
        Enumeration< ? > entries = mZipFile.entries();
        while (entries.hasMoreElements() ) {
            ZipEntry ent = (ZipEntry)entries.nextElement();
            if (!ent.isDirectory()) {
                nameList.add(ent.getName());
            }
        }
        return nameList;
    }

    @Override
    public void run() {
        File file = new File(mReq.mDestPath);
        if (!file.exists()) {
            file.mkdir();
        }

        long totalRead = 0;
        ZipEntry ent;
        Enumeration< ? > entries = mZipFile.entries();
        while ( entries.hasMoreElements() ) {
            ent = (ZipEntry)entries.nextElement();
            // The entry name is appended directly, so dest /data/out/ and entry a/b.txt give
            // /data/out/a/b.txt.
            String destEntryPath = mReq.mDestPath + ent.getName();
            try {
                // One escaping entry stops the whole extraction, and entries already written stay
                // in place.
                if (!isInsideDest(destEntryPath)) {
                    mReq.mCallback.progressMsg(new ProgressInfo()
                        .setStringValue("invalid zip entry: " + ent.getName()));
                    return;
                }
            } catch (IOException e) {
                mReq.mCallback.progressMsg(new ProgressInfo().setStringValue(e.getMessage()));
                return;
            }
            Boolean isDir = ent.isDirectory();
            prepareEntry(destEntryPath, isDir);
            if (isDir) {
                continue;
            }
            File destEntry = new File(destEntryPath);
            try (InputStream is = mZipFile.getInputStream(ent);
                 OutputStream out = new FileOutputStream(destEntry)) {
                byte[] buff = new byte[BUFF_SIZE];
                int len = 0;
                while( (len = is.read(buff)) > 0 ) {
                    // totalRead runs across all entries, so files of 3 MB and 2 MB end at 5 MB.
                    // Each message carries the running total, not a per-file count.
                    totalRead += len;
                    out.write(buff, 0, len);
                    mReq.mCallback.progressMsg(new ProgressInfo().setLongValue(totalRead));
                }
            } catch (IOException e) {
                mReq.mCallback.progressMsg(new ProgressInfo().setStringValue(e.getMessage()));
                return;
            }
        }
        // report completion
        ProgressInfo info = new ProgressInfo();
        // Sent only after every entry was written, because every error path returned earlier.
        info.type = 0;
        mReq.mCallback.progressMsg(info);
    }
}
