/*
 * Copies a downloaded software file into its install location under the install root, dropping a
 * 60-byte header first when the source name ends in ".rgn". initWorker resolves the source and
 * target files and the header flag, which the two size methods and run then read. run refuses any
 * target whose canonical path leaves the install root, creates missing parent folders, streams the
 * data in 1 MiB chunks and reports the running byte count, then a completion message or the error
 * text through the callback.
 */
package com.garmin.autooem.update;

import android.util.Log;

import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.ProgressInfo;
import com.garmin.autooem.util.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class InstallWorkerSW extends InstallWorker {
    private static final int FILE_BUF_SIZE = 1024 * 1024;
    private static final String RGN_NAME = ".rgn";
    /**
     * Bytes skipped at the start of a ".rgn" source and left out of the expected size.
     */
    private static final int RGN_SKIP_SIZE = 60;

    private File mNewFile;
    private File mOldFile;
    private boolean mIsRGNFile;

    InstallWorkerSW(InstallReq r, ProgressListener listener){
        super(r,listener);
    }

    /**
     * Canonical paths resolve ".." and links before comparing, and the trailing separator keeps a
     * sibling such as "/s/Garmin2" from matching the root "/s/Garmin/".
     */
    private static boolean isInsideInstallRoot(File f) throws IOException {
        String root = new File(UpdateStorage.installRoot).getCanonicalPath();
        if ( !root.endsWith(File.separator) ) {
            root = root + File.separator;
        }
        return f.getCanonicalPath().startsWith(root);
    }

    /**
     * Walks up from the file's parent and calls mkdirs on the first missing folder; for
     * "/a/b/c.rgn" with "/a/" present, "/a/b/" is created, then "/a/" exists and the loop stops.
     */
    private void mkdirForFile(String path) {
        path = UpdateStorage.getParentDir(path);
        while ( path != null ) {
            File dir = new File(path);
            if ( dir.exists() ) break;
            dir.mkdirs();
            path = UpdateStorage.getParentDir(path);
        }
    }
    @Override
    protected long initDestSize() {
        // For a ".rgn" request of 1000 bytes the target ends up 940 bytes long.
        return mInstallReq.mSize - (mIsRGNFile ? RGN_SKIP_SIZE : 0);
    }

    @Override
    protected long initOverwriteSize() {
        // File.length gives 0 when the target does not exist yet.
        return mOldFile.length();
    }

    @Override
    protected void initWorker(){
        // run and the size methods read the fields set here, so they depend on this having been
        // called first.
        final InstallReqSW req = (InstallReqSW)mInstallReq;
        mNewFile = new File(req.mPath);
        mOldFile = new File(UpdateStorage.installRoot + req.mInstPath);
        mIsRGNFile = req.mPath.endsWith(RGN_NAME);

        if ( !mIsRGNFile ) {
            Log.e("NaviNative", "the sw file is not rgn file");
        }
    }

    @Override
    public void run() {
        try {
            if ( !isInsideInstallRoot(mOldFile) ) {
                throw new IOException("install path is outside the install folder: " + mOldFile.getPath());
            }
            // The source is opened before any folder is made, so a missing source fails without
            // creating directories.
            FileInputStream fin = new FileInputStream(mNewFile);
            mkdirForFile(mOldFile.getAbsolutePath());
            // Listing fin as a resource closes it even when opening the output stream throws.
            try ( fin; FileOutputStream fout = new FileOutputStream(mOldFile) ) {
                byte[] buffer = new byte[FILE_BUF_SIZE];
                int numBytes;
                long totalWriten = 0;
                if ( mIsRGNFile ) {
                    fin.skip(RGN_SKIP_SIZE);
                }

                // read returns -1 at end of stream, which ends the loop; the reported value is
                // cumulative, not per chunk.
                while ( (numBytes = fin.read(buffer)) > 0 ) {
                    fout.write(buffer, 0, numBytes);
                    totalWriten += numBytes;
                    mCallback.progressMsg(new ProgressInfo().setLongValue(totalWriten));
                }
            }
            // done
            ProgressInfo done = new ProgressInfo();
            // Type 0 marks completion. Failures send the exception message instead.
            done.type = 0;
            mCallback.progressMsg(done);
        } catch ( FileNotFoundException fe ){
            fe.printStackTrace();
            mCallback.progressMsg(new ProgressInfo().setStringValue(fe.getMessage()));
        } catch ( IOException e ) {
            e.printStackTrace();
            mCallback.progressMsg(new ProgressInfo().setStringValue(e.getMessage()));
        }
    }
}
