/*
 * Runs a HUD firmware update end to end. The engine asks HUDCommandNativeHelper to download, and
 * the test acts as the download host: it writes the file and reports success through
 * ShadowDownloadHost. install then unpacks the zip and sends its sys file to the HUD. Progress
 * returns to the engine as downloadProgress and installProgress lines, with -1 on failure. zip
 * builds archives in memory, and download finds the request, fills its destination and reports it
 * complete.
 */
package com.garmin.autooem.hud_support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.database.Cursor;

import com.garmin.android.hud.library.stub.HudStandIn;
import com.garmin.autooem.AppInstance;
import com.garmin.autooem.util.download.stub.ShadowDownloadHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** HUD firmware download through the download manager, unzip and install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDownloadHost.class)
public class HudUpdateTest {
    /**
     * Each entry holds 2048 zero bytes, so the amount of firmware the HUD receives can be checked
     * against 2048.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(new byte[2048]);
            }
        }
        return bytes.toByteArray();
    }

    /** Engine asks for the download; the host completes it; returns the engine lines since. */
    private static String download(String url, byte[] content) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInstance.initAppInstance(app);
        long mark = Engine.mark();
        HUDCommandNativeHelper.download(url, content.length);
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        Cursor row = manager.query(new DownloadManager.Query());
        // Keeps the id of the last row the cursor returns, taken to be the request download just
        // enqueued.
        long id = 0;
        while (row.moveToNext()) {
            id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        // Writing to the request's own destination puts the content where the downloader will look
        // for it.
        String file = shadowOf(shadowOf(manager).getRequest(id)).getDestination().getPath();
        Files.write(new File(file).toPath(), content);
        // Reports success with the full byte count, which reaches the engine as
        // downloadProgress(100).
        ShadowDownloadHost.report(manager, id, DownloadManager.STATUS_SUCCESSFUL, 0, content.length, content.length, file);
        return Engine.await(mark, "downloadProgress(");
    }

    @Test
    public void downloadedArchiveIsInstalledOnTheHud() throws Exception {
        Engine.pairHud();
        long mark = Engine.mark();
        HudController.getInstance().start();
        // Waits for the connection before the download, so the install has a HUD to send to.
        Engine.await(mark, "setConnected(true)");
        assertTrue(download("http://updates.example.com/hud/fw.zip", zip("GHUD_SYS.gcd", "GHUD_SYS_SECBB.gcd"))
                .contains("[engine] downloadProgress(100)"));
        mark = Engine.mark();
        HUDCommandNativeHelper.install();
        String log = Engine.await(mark, "installProgress(100)");
        Engine.hudShows(0, "enter update mode");
        assertEquals(2048, HudStandIn.firmwareBytes());               // the sys file went to the HUD
        assertTrue(log, log.contains("[engine] installProgress(100)"));
        assertFalse(log, log.contains("installProgress(-1)"));
    }

    @Test
    public void refusedDownloadReportsFailure() throws Exception {
        AppInstance.initAppInstance(RuntimeEnvironment.getApplication());
        // refuse = 1 makes the host turn down one enqueue, so the download never starts and the
        // engine gets -1.
        ShadowDownloadHost.refuse = 1;
        long mark = Engine.mark();
        HUDCommandNativeHelper.download("http://updates.example.com/hud/fw.zip", 100);
        assertTrue(Engine.await(mark, "downloadProgress(").contains("[engine] downloadProgress(-1)"));
    }

    @Test
    public void archiveWithoutSecbbFailsInstall() throws Exception {
        // The archive holds a sys file but no SECBB file; its download still succeeds, and the
        // failure is expected only at install.
        assertTrue(download("http://updates.example.com/hud/old.zip", zip("HUD_sys.gcd"))
                .contains("[engine] downloadProgress(100)"));
        long mark = Engine.mark();
        HUDCommandNativeHelper.install();
        String log = Engine.await(mark, "installProgress(");
        assertTrue(log, log.contains("[engine] installProgress(-1)"));
        // A failed install also deletes the downloaded archive at the local path.
        assertFalse(new File(com.garmin.autooem.hudupdate.HudUpdateDownloader.getInstance().getLocalPath()).exists());
    }
}
