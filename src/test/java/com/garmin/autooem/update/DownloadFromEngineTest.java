/*
 * Tests the engine's side of content downloads. Navi.setUpdateList turns update items into
 * DownloadMsg entries, Navi.download and Navi.cancel start and stop downloads in the download
 * manager, and status changes that the host reports are forwarded to the engine as downloadMessage
 * lines. Each test begins from fresh storage and a completed launch. report looks up the download
 * id of a uri, has ShadowDownloadHost report a status with a total of 11 bytes, and returns the
 * engine lines written meanwhile. saved reads back the install list persisted in update.cfg.
 */
package com.garmin.autooem.update;

import com.garmin.autooem.EngineLog;
import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_PENDING;
import static android.app.DownloadManager.STATUS_RUNNING;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;
import static com.garmin.autooem.update.UpdateRun.URL;
import static com.garmin.autooem.update.UpdateRun.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.garmin.autooem.update.file.CfgStore;
import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.download.DownloadSys;
import com.garmin.autooem.util.download.stub.ShadowDownloadHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine lists, downloads and cancels content through the download manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDownloadHost.class)
public class DownloadFromEngineTest {
    private static final String MAP = URL + "map.zip";
    private DownloadManager dm;

    @Before
    public void setUp() throws Exception {
        UpdateRun.freshStorage();
        UpdateRun.start(); // the launch, before the engine runs
        dm = (DownloadManager) UpdateStorage.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static List<DownloadMsg> list(UpdateItem... items) {
        List<DownloadMsg> r = new ArrayList<>();
        // setUpdateList takes a mutable list and returns its messages as Objects, which are cast
        // one by one.
        for (Object m : Navi.setUpdateList(new ArrayList<>(Arrays.asList(items))))
            r.add((DownloadMsg) m);
        return r;
    }

    private static String msg(DownloadMsg m) {
        // Formats a message as index,status,size for compact comparison, for example 0,108,0.
        return m.mIndex + "," + m.mStatus + "," + m.mSize;
    }

    private static long id(String uri) {
        return DownloadSys.getDownloadInfo(uri).mDownloadId;
    }

    /** The host reports for the download of uri; returns what reached the engine. */
    private String report(String uri, int status, int reason, long soFar, String file) throws Exception {
        long mark = EngineLog.mark();
        // The total is always 11, the size MAP and c.rgn are listed with.
        ShadowDownloadHost.report(dm, id(uri), status, reason, 11, soFar, file);
        return EngineLog.since(mark).trim();
    }

    private static InstallReq saved(int i) {
        // Reads the whole persisted InstallTask from update.cfg and returns its i-th request.
        return (InstallReq) ((InstallTask) CfgStore.readObject(new File(UpdateStorage.cfgDir + "update.cfg"))).get(i);
    }

    @Test
    public void engineDownloadsListedItem() throws Exception {
        List<DownloadMsg> msgs = list(new UpdateItemMap(MAP, 11, "key=1"));
        // A listed item that is not yet on disk comes back with status 108 and size 0.
        assertEquals("0,108,0", msg(msgs.get(0)));

        Navi.download(0);
        DownloadManager.Request req = shadowOf(dm).getRequest(id(MAP));
        // The item's extra string is appended as the query of the request URI: key=1 becomes
        // ?key=1.
        assertEquals(MAP + "?key=1", shadowOf(req).getUri().toString());
        // The download goes straight to map.zip in the primary storage directory.
        assertEquals(Uri.fromFile(new File(UpdateStorage.primaryDir + "map.zip")), shadowOf(req).getDestination());

        // RUNNING is forwarded as 104, with the bytes so far (here 5) as the size.
        assertEquals("[engine] downloadMessage(index=0, status=104, size=5, diskType=0)",
                report(MAP, STATUS_RUNNING, 0, 5, null));
        // The finished file is written by put, and its path is handed over in the report.
        String path = put("update/map.zip", new byte[11]).getPath();
        assertEquals("[engine] downloadMessage(index=0, status=102, size=11, diskType=0)",
                report(MAP, STATUS_SUCCESSFUL, 0, 11, path));
        // Success is recorded in update.cfg with the file's path, which is the list a later start
        // installs.
        assertEquals(path, saved(0).mPath);
        assertEquals("", report(MAP, STATUS_SUCCESSFUL, 0, 11, path)); // no longer followed

        Navi.cancel(0);
        // Cancel removes the request from the download manager.
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    @Test
    public void bothDestinationsRefusedReportedToEngine() throws Exception {
        list(new UpdateItemMap(MAP, 11));
        ShadowDownloadHost.refuse = 2; // main and alternative
        long mark = EngineLog.mark();
        Navi.download(0);
        // With both destinations refused, the engine gets 108 with size 0 at once.
        assertEquals("[engine] downloadMessage(index=0, status=108, size=0, diskType=0)", EngineLog.since(mark).trim());
    }

    @Test
    public void setUpdateListReportsPresentAndRestartsRunning() throws Exception {
        // a.zip is already on disk at its listed size of 7 bytes.
        String present = put("update/a.zip", new byte[7]).getPath();
        // b.zip is 3 bytes against a listed size of 5, so it does not count as present.
        File wrongSize = put("update/b.zip", new byte[3]);
        String partial = UpdateStorage.primaryDir + "c.rgn";
        // A download of c.rgn left from an earlier run, already at 4 bytes.
        dm.enqueue(new DownloadManager.Request(Uri.parse(URL + "c.rgn")).setDestinationUri(Uri.fromFile(new File(partial))));
        report(URL + "c.rgn", STATUS_RUNNING, 0, 4, partial); // from the earlier run

        List<DownloadMsg> msgs = list(new UpdateItemBase(URL + "a.zip", 7), new UpdateItemMap(URL + "b.zip", 5),
                new UpdateItemSW(URL + "c.rgn", 11, "Garmin/c.rgn"));
        // a.zip is reported done (102) and saved, b.zip is deleted and listed as 108, and c.rgn
        // keeps running at 4 bytes (104).
        assertEquals("0,102,0 1,108,0 2,104,4", msg(msgs.get(0)) + " " + msg(msgs.get(1)) + " " + msg(msgs.get(2)));
        assertEquals(present, saved(0).mPath);
        assertFalse(wrongSize.exists());
        assertEquals(1, shadowOf(dm).getRequestCount()); // the running download is taken up again
        // The resumed download is followed again, so its next progress reaches the engine under
        // index 2.
        assertEquals("[engine] downloadMessage(index=2, status=104, size=6, diskType=0)",
                report(URL + "c.rgn", STATUS_RUNNING, 0, 6, partial));
    }

    @Test
    public void statusChangesMappedForEngine() throws Exception {
        list(new UpdateItemMap(MAP, 11));
        Navi.download(0);
        String line = "[engine] downloadMessage(index=0, status=%d, size=%d, diskType=%d)";
        // PENDING maps to 103 with size 0.
        assertEquals(String.format(line, 103, 0, 0), report(MAP, STATUS_PENDING, 0, 0, null));
        // Paused with reason 2, waiting for network, maps to 105.
        assertEquals(String.format(line, 105, 2, 0), report(MAP, STATUS_PAUSED, 2, 2, null));
        // Paused with reason 1, waiting to retry, maps to 103, the same code as pending.
        assertEquals(String.format(line, 103, 3, 0), report(MAP, STATUS_PAUSED, 1, 3, null));
        // ERROR_INSUFFICIENT_SPACE (1006) maps to 106, with a size of the item's 11 bytes plus
        // 10485760.
        assertEquals(String.format(line, 106, 11 + 10485760, 0), report(MAP, STATUS_FAILED, 1006, 3, null));
        assertEquals(0, shadowOf(dm).getRequestCount()); // a failed download is removed

        Navi.download(0);
        // Each failure drops the request, so download is called again before each case;
        // ERROR_FILE_ERROR (1001) maps to 107.
        assertEquals(String.format(line, 107, 3, 0), report(MAP, STATUS_FAILED, 1001, 3, null));
        Navi.download(0);
        // ERROR_UNKNOWN (1000) maps to 108.
        assertEquals(String.format(line, 108, 3, 0), report(MAP, STATUS_FAILED, 1000, 3, null));

        Navi.download(0);
        long gone = id(MAP);
        Navi.cancel(0);
        long mark = EngineLog.mark();
        // A change notice for an id that cancel has already removed is reported as 108 with size
        // 0.
        UpdateStorage.appContext.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + gone), null);
        assertEquals(String.format(line, 108, 0, 0), EngineLog.since(mark).trim());

        // With no active network, download still enqueues the request but reports 105 at once, the
        // same code as paused for network.
        shadowOf((ConnectivityManager) UpdateStorage.appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        mark = EngineLog.mark();
        Navi.download(0);
        assertEquals(String.format(line, 105, 0, 0), EngineLog.since(mark).trim());
        assertTrue(shadowOf(dm).getRequestCount() == 1);
    }
}
