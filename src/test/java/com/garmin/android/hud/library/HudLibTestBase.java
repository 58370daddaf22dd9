package com.garmin.android.hud.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.garmin.android.hud.library.stub.HudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Library through HUDLibFactory, the HUD stand-in paired; the handler's callbacks as text. */
@RunWith(RobolectricTestRunner.class)
public abstract class HudLibTestBase implements IHUDNotificationHandler {
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * A blocking queue lets expect() wait with a timeout for callbacks that arrive after the call
     * that caused them.
     */
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    IHUDLibController lib;

    @Before
    public void setUpLibrary() {
        // Both factories hold one instance in static fields. Clearing them makes GetLibController
        // build a new controller for each test instead of returning one left from an earlier test.
        ReflectionHelpers.setStaticField(HUDLibFactory.class, "m_controller", null);
        ReflectionHelpers.setStaticField(HudHardwareFactory.class, "uniqueInstance", null);
        HudStandIn.reset();
        HudStandIn.pair("TEST HUD", ADDRESS);
        lib = HUDLibFactory.GetLibController(RuntimeEnvironment.getApplication(), this);
    }

    @After
    public void stopLibrary() {
        lib.stop();
    }

    HudClientDeviceInfo hud() {
        HudClientDeviceInfo info = new HudClientDeviceInfo();
        info.setUniqueAddress(ADDRESS);
        info.setName("TEST HUD");
        return info;
    }

    void connect() throws InterruptedException {
        lib.start(hud());
        expect("connection HUD_CONNECTION_STATUS_CONNECTED");
    }

    /** Next callback starting with prefix (earlier others are dropped); fails after 10 s. */
    String expect(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        String e;
        do {
            // Remaining time is floored at 1 ms, so poll never gets a zero or negative wait. Past
            // the deadline it returns null after 1 ms and the assertion fails. Example:
            // expect("serial") skips a queued "connection ..." line and returns "serial 12AB34CD".
            e = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertTrue("no callback " + prefix, e != null);
        } while (!e.startsWith(prefix));
        return e;
    }

    /** Payload of the next command of this id (and first byte) the HUD received. */
    static void assertHud(int id, int first, int... bytes) throws InterruptedException {
        HudStandIn.Command c = HudStandIn.await(id, first);
        assertTrue("HUD got no " + id + "/" + first, c != null);
        int[] got = new int[c.payload.length];
        for (int i = 0; i < got.length; i++) got[i] = c.at(i);
        // Comparing the two Arrays.toString forms makes a failure show both lists. An empty bytes
        // list requires an empty payload.
        assertEquals(java.util.Arrays.toString(bytes), java.util.Arrays.toString(got));
    }

    @Override
    public void connectionStatus(IHUDLibController.HudConnectionStatus status) {
        events.add("connection " + status);
    }

    @Override
    public void firmwareUpdateStatus(IHUDLibController.HudFirmwareUpdateStatus type, int progress) {
        events.add("firmware " + type + " " + progress);
    }

    @Override
    public void searchFinished(List<HudClientDeviceInfo> searchResult) {
        StringBuilder sb = new StringBuilder("search");
        for (HudClientDeviceInfo d : searchResult) sb.append(' ').append(d.getName()).append(d.isAvailable() ? "+" : "-");
        events.add(sb.toString());
    }

    @Override
    public void firmwareVersionRetreived(IHUDLibController.FirmwareVersionContainer fw) {
        // A null container is recorded as "version null", so a test expecting a value fails on the
        // text rather than on an exception.
        events.add("version " + (fw == null ? null : fw.numericFWVersion + " " + fw.stringFWVersion));
    }

    @Override
    public void serialNumberRetreived(String serialNumber) {
        events.add("serial " + serialNumber);
    }
}
