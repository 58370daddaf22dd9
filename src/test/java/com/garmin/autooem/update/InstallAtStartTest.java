/*
 * Tests installing, at start, the list the engine set in an earlier run. earlierRun plays that
 * run: start, then Navi.setUpdateList persists the items to update.cfg, then UpdateRun.restart
 * ends it. start returns the states of the install messages as a string such as "1 2 2 2 0", which
 * the tests compare. Each test begins from fresh storage, and put writes the item files into the
 * update directory so their lengths match the listed sizes.
 */
package com.garmin.autooem.update;

import static com.garmin.autooem.update.UpdateRun.URL;
import static com.garmin.autooem.update.UpdateRun.exists;
import static com.garmin.autooem.update.UpdateRun.put;
import static com.garmin.autooem.update.UpdateRun.read;
import static com.garmin.autooem.update.UpdateRun.start;
import static com.garmin.autooem.update.UpdateRun.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.garmin.autooem.update.file.CfgStore;
import com.garmin.autooem.update.file.UpdateStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list the engine set in an earlier run is installed at the next start. */
@RunWith(RobolectricTestRunner.class)
public class InstallAtStartTest {
    /**
     * Path of the persisted install list, relative to the root used by put and exists.
     */
    private static final String CFG = "update/update.cfg";

    @Before
    public void setUp() {
        UpdateRun.freshStorage();
    }

    private static UpdateItem base(String name, byte[] zip) throws Exception {
        // The listed size is the length of the file just written, so the item counts as fully
        // downloaded.
        return new UpdateItemBase(URL + name, put("update/" + name, zip).length());
    }

    /** Earlier run: start (installs the bundled resources), the engine lists its items, the process ends. */
    private static void earlierRun(UpdateItem... items) throws Exception {
        start();
        Navi.setUpdateList(new ArrayList<>(Arrays.asList(items)));
        // restart ends the process state, so the next start runs as a new launch would.
        UpdateRun.restart();
    }

    @Test
    public void pendingListIsInstalledAtStart() throws Exception {
        // Old JCV and SID content; installing the map is expected to leave neither.
        put("JCV/old.jcv", new byte[3]);
        put("SID/old.sid", new byte[3]);
        byte[] rgn = new byte[100];
        // Bytes 60 to 99 are 'P', and only these 40 bytes are expected in the installed file.
        Arrays.fill(rgn, 60, 100, (byte) 'P');
        earlierRun(base("base.zip", zip("base/a.txt", "base")),
                new UpdateItemMap(URL + "map.zip", put("update/map.zip", zip("JCV/new.jcv", "map")).length()),
                new UpdateItemSW(URL + "app.rgn", put("update/app.rgn", rgn).length(), "Garmin/RemoteSW/nav/app.rgn"));
        assertTrue(exists(CFG));

        List<InstallMsg> msgs = new ArrayList<>();
        // Three items give one 2 each, between the leading 1 and the closing 0.
        assertEquals("1 2 2 2 0", start(msgs));
        // Progress rises strictly across the three item messages and ends at 100.
        assertTrue(msgs.get(1).mProgress < msgs.get(2).mProgress && msgs.get(2).mProgress < msgs.get(3).mProgress);
        assertEquals(100, msgs.get(3).mProgress);
        assertEquals("base", read("base/a.txt"));
        assertEquals("map", read("JCV/new.jcv"));
        assertFalse(exists("JCV/old.jcv") || exists("SID"));
        assertEquals(new String(rgn, 60, 40), read("RemoteSW/nav/app.rgn"));
        // After success the list and every downloaded file are removed.
        assertFalse(exists(CFG) || exists("update/base.zip") || exists("update/map.zip") || exists("update/app.rgn"));
    }

    @Test
    public void laterBatchInTheSameProcessInstallsItsOwnItems() throws Exception {
        start(); // the bundled resources
        Navi.setUpdateList(new ArrayList<>(Arrays.asList(base("base.zip", zip("base/a.txt", "base")))));
        List<InstallMsg> msgs = new ArrayList<>();
        // No restart happens here: a list set after start in the same process is still picked up
        // by the next start call.
        assertEquals("1 2 0", start(msgs));
        assertEquals(100, msgs.get(1).mProgress);
        assertEquals("base", read("base/a.txt"));
    }

    @Test
    public void nothingToInstall_unreadableArchiveDropped_versionChangeDropsList() throws Exception {
        // The file is listed at its true length, but it is not a zip.
        earlierRun(base("bad.zip", "not a zip".getBytes()));
        // "5" alone: nothing is installed, and the unreadable entry is dropped together with its
        // file.
        assertEquals("5", start());
        assertFalse(exists(CFG) || exists("update/bad.zip"));

        UpdateRun.restart();
        earlierRun(base("base.zip", zip("base/a.txt", "base")));
        // Changing the stored version before start makes the pending list be dropped instead of
        // installed.
        PreferenceManager.getDefaultSharedPreferences(UpdateStorage.appContext).edit().putInt("version", 0).commit();
        assertEquals("5", start());
        assertFalse(exists(CFG) || exists("base/a.txt"));
    }

    @Test
    public void insufficientSpaceReportsShortfall() throws Exception {
        // The file is created empty, then extended by setLength to 1 GiB past the free space.
        File big = put("update/big.bin", new byte[0]);
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(UpdateStorage.getFreeSpace() + (1L << 30)); // sparse
        }
        earlierRun(new UpdateItemSW(URL + "big.bin", big.length(), "Garmin/big.bin"));
        List<InstallMsg> msgs = new ArrayList<>();
        // "1 3": the run stops at the space check, and nothing is removed.
        assertEquals("1 3", start(msgs));
        // Expected shortfall is 10485760 + file size - free space; free space is read again here,
        // so a 256 MiB tolerance absorbs any change in it.
        long expected = 10485760L + big.length() - UpdateStorage.getFreeSpace();
        assertEquals(expected, msgs.get(1).mNeedSpace, 256L << 20);
        assertTrue(exists(CFG) && big.exists());
    }

    @Test
    public void brokenArchiveOrPathOutsideFails() throws Exception {
        byte[] broken = zip("base/b.txt", "b");
        broken[40] = 7; // entry data: a deflate block of the reserved type
        // Three cases: an archive whose entry data is broken, a zip entry that climbs out with
        // ../, and a target path containing ../.
        for (int i = 0; i < 3; i++) {
            UpdateRun.freshStorage();
            UpdateItem item = i == 0 ? base("broken.zip", broken)
                    : i == 1 ? new UpdateItemMap(URL + "evil.zip", put("update/evil.zip", zip("../evil.txt", "x")).length())
                    : new UpdateItemSW(URL + "evil.bin", put("update/evil.bin", new byte[5]).length(), "Garmin/../evil.bin");
            earlierRun(base("base.zip", zip("base/a.txt", "base")), item);
            // Base installs (2) and the bad item fails (4); the item's uri serves as the assertion
            // message.
            assertEquals(item.mUri, "1 2 4", start());
            assertEquals("base", read("base/a.txt"));
            // Only the failed item stays in the persisted list.
            InstallTask left = (InstallTask) CfgStore.readObject(new File(UpdateStorage.garminDir + CFG));
            assertEquals(1, left.size());
            assertEquals(item.mUri, ((InstallReq) left.get(0)).mUri);
            // Nothing was written outside the storage directory in either ../ case.
            assertFalse(new File(UpdateStorage.garminDir, "../evil.txt").exists()
                    || new File(UpdateStorage.garminDir, "../evil.bin").exists());
        }
    }
}
