package com.garmin.autooem.hud_support;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * STAND-IN for the host's download manager: Robolectric's ShadowDownloadManager, which answers
 * COLUMN_LOCAL_FILENAME with a placeholder text; here it answers with the path of the request's
 * destination, as the system download manager does. Tests opt in with @Config(shadows = ...).
 */
@Implements(DownloadManager.class)
public class LocalFileDownloadManager extends ShadowDownloadManager {
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public String getString(int column) {
                if (column != getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)) {
                    return super.getString(column);
                }
                return Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
            }
        };
    }
}
