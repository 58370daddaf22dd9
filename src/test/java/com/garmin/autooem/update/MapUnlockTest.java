/*
 * Checks that Navi.unlock stores a map's unlock code and gma bytes under the storage root. It also
 * checks that Navi.needUnlock turns false after an unlock, stays false across a restart, and turns
 * true again when either stored file is deleted. Each test starts from an empty folder with no
 * singletons, and UpdateRun.restart makes the engine reread storage.
 */
package com.garmin.autooem.update;

import static com.garmin.autooem.update.UpdateRun.exists;
import static com.garmin.autooem.update.UpdateRun.put;
import static com.garmin.autooem.update.UpdateRun.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.update.unlock.UnlockReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The engine stores map unlock codes and asks whether a map still needs one. */
@RunWith(RobolectricTestRunner.class)
public class MapUnlockTest {
    private static final String CODE = "ABCDE12345FGHIJ67890KLMNO";

    @Before
    public void setUp() {
        UpdateRun.freshStorage();
    }

    private static UnlockReq req() {
        UnlockReq r = new UnlockReq();
        r.esn = "3961234567";
        r.pn = "006-D1234-00";
        r.version = "1.00";
        r.unl = CODE;
        r.gma = new byte[] {1, 2, 3};
        r.fileName = "gmap3d.img";
        return r;
    }

    @Test
    public void engineStoresUnlockAndFindsItAfterRestart() throws Exception {
        // Since gmap3d.gma is already taken, the unlock must write this map's gma to gmap3d1.gma
        // instead.
        put("gmap3d.gma", new byte[] {9}); // another map's
        assertTrue(Navi.unlock(req()));
        assertEquals(CODE + "\n", read("gmap3d.unl"));
        assertArrayEquals(req().gma, Files.readAllBytes(new File(UpdateStorage.garminDir + "gmap3d1.gma").toPath()));
        assertTrue(exists("update/unlock.cfg"));

        UpdateRun.restart();
        assertFalse(Navi.needUnlock(req()));
    }

    @Test
    public void needUnlockWhenNothingStoredOrCodeOrGmaGone() throws Exception {
        assertTrue(Navi.needUnlock(req()));

        Navi.unlock(req());
        new File(UpdateStorage.garminDir + "gmap3d.unl").delete();
        assertTrue(Navi.needUnlock(req()));
        // Restoring the code file after restart still needs an unlock.
        put("gmap3d.unl", (CODE + "\n").getBytes());
        UpdateRun.restart();
        assertTrue("stale record removed", Navi.needUnlock(req()));

        Navi.unlock(req());
        assertFalse(Navi.needUnlock(req()));
        // In this test no other gma existed, so the stored gma is gmap3d.gma itself.
        new File(UpdateStorage.garminDir + "gmap3d.gma").delete();
        assertTrue(Navi.needUnlock(req()));
    }
}
