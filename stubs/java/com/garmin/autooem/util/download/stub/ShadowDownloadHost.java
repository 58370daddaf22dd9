package com.garmin.autooem.util.download.stub;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN (test only) for the host's download manager. It is Robolectric's ShadowDownloadManager,
 * whose query cursor leaves the reason and local file name columns unimplemented; this shadow
 * answers them. A test does the host's part with {@link #report}: it sets what the download manager
 * reports for a download and notifies the downloads content URI, as the real provider does.
 */
@Implements(DownloadManager.class)
public class ShadowDownloadHost extends ShadowDownloadManager {
    private static final Map<Long, Integer> reasons = new ConcurrentHashMap<>();
    private static final Map<Long, String> files = new ConcurrentHashMap<>();
    /** The host refuses this many next destinations with a security error, as it does a path the app may not write. */
    public static volatile int refuse;

    @Resetter
    public static void reset() {
        ShadowDownloadManager.reset();
        reasons.clear();
        files.clear();
    }

    /** The download manager reports status, reason, sizes and local file for download id. */
    public static void report(DownloadManager dm, long id, int status, int reason, long total, long soFar, String file) {
        ShadowRequest r = Shadow.extract(((ShadowDownloadManager) Shadow.extract(dm)).getRequest(id));
        r.setStatus(status);
        r.setTotalSize(total);
        r.setBytesSoFar(soFar);
        reasons.put(id, reason);
        if (file != null)
            files.put(id, file);
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
    }

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        if (refuse > 0) {
            refuse--;
            throw new SecurityException("Unsupported path " + Shadow.<ShadowRequest>extract(request).getDestination());
        }
        return super.enqueue(request);
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override public int getInt(int column) {
                return column == getColumnIndex(DownloadManager.COLUMN_REASON)
                        ? reasons.getOrDefault(id(), 0) : super.getInt(column);
            }

            @Override public String getString(int column) {
                return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                        ? files.get(id()) : super.getString(column);
            }

            private long id() {
                return getLong(getColumnIndex(DownloadManager.COLUMN_ID));
            }
        };
    }
}
