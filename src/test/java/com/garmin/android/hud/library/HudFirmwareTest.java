package com.garmin.android.hud.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmin.android.hud.library.stub.HudStandIn;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HudFirmwareTest extends HudLibTestBase {

    @Test
    public void versionAndSerialArriveOnceWithTheirValues() throws Exception {
        connect();
        lib.readFirmwareVersion();
        assertEquals("version 320 GHUD SYS 3.20", expect("version"));
        lib.readSerialNumber();
        assertEquals("serial 12AB34CD", expect("serial"));
        // assertHud(254, -1) with no bytes demands an empty payload, and the next id-10 command
        // must carry exactly [14, 0].
        assertHud(254, -1);
        assertHud(10, -1, 0x0E, 0);
    }

    @Test
    public void answersWithDoubledBytesAreRead() throws Exception {
        HudStandIn.description = "GHUD SYS 32"; // 16-byte answer: size 0x10
        HudStandIn.serial = 0x12AB34D5L; // checksum 0x10
        connect();
        lib.readFirmwareVersion();
        assertEquals("version 320 GHUD SYS 32", expect("version"));
        lib.readSerialNumber();
        assertEquals("serial 12AB34D5", expect("serial"));
        HudStandIn.serial = 0x12AB3410L;
        HudStandIn.split = 5; // the first write ends on the doubled 0x10
        lib.readSerialNumber();
        assertEquals("serial 12AB3410", expect("serial"));
    }

    /** A 600-byte image whose last erased bytes are 0xFF. */
    private void startUpdate(int erased) throws Exception {
        byte[] image = new byte[600];
        // Bytes before the erased tail are i * 7 cut to a byte, which never makes a 254-byte chunk
        // all 0xFF. With erased 92, indexes 508 to 599 are 0xFF.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i < 600 - erased ? i * 7 : 0xFF);
        File file = File.createTempFile("hud", ".bin");
        Files.write(file.toPath(), image);
        connect();
        lib.startFirmwareUpdate(file.getPath(), null);
        expect("firmware HUD_FIRMWARE_UPDATE_STARTED");
    }

    @Test
    public void updateRunsToCompletionWithProgress() throws Exception {
        startUpdate(0);
        expect("firmware HUD_FIRMWARE_UPDATE_PROGRESS 100");
        expect("firmware HUD_FIRMWARE_UPDATE_COMPLETE");
        assertEquals(600, HudStandIn.firmwareBytes());
        List<Integer> ids = new ArrayList<>();
        for (HudStandIn.Command c : HudStandIn.received()) ids.add(c.id);
        assertEquals(Arrays.asList(254, 5462, 254, 75, 36, 36, 36, 45), ids);
    }

    @Test
    public void erasedLastChunkAfterAPendingPacketEndsTheUpdate() throws Exception {
        startUpdate(92); // chunks 254, 254, 92: the last all 0xFF while 12 bytes wait
        expect("firmware HUD_FIRMWARE_UPDATE_COMPLETE");
        // 508 = 254 + 254: the all-0xFF last chunk is not counted, yet the update still reports
        // completion.
        assertEquals(508, HudStandIn.firmwareBytes());
    }

    @Test
    public void refusedRegionFailsTheUpdate() throws Exception {
        HudStandIn.regionStatus = 3;
        startUpdate(0);
        expect("firmware HUD_FIRMWARE_UPDATE_ERROR");
        assertEquals(0, HudStandIn.firmwareBytes());
    }

    @Test
    public void cancelStopsARunningUpdate() throws Exception {
        HudStandIn.ignore = 75;
        startUpdate(0);
        // With ignore at 75, cancel comes after the HUD got command 75, as await confirms, and
        // before any firmware byte is counted.
        assertTrue(HudStandIn.await(75, -1) != null);
        lib.cancelFirmwareUpdate();
        assertFalse(lib.isConnected());
        expect("firmware HUD_FIRMWARE_UPDATE_ERROR");
        assertEquals(0, HudStandIn.firmwareBytes());
    }
}
