/*
 * Robolectric tests of the HUD library's connection handling against HudStandIn. They cover
 * connect and stop, reconnecting after a lost link, the order in which socket methods are tried
 * and which one is remembered, stopping while a connect hangs, and device search.
 * HudStandIn.sockets records every socket created, so the assertions pin exactly which methods ran
 * and how many times.
 */
package com.garmin.android.hud.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garmin.android.hud.library.stub.HudStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HudConnectionTest extends HudLibTestBase {
    /**
     * Lower-case form of the serial port profile UUID, as it appears in HudStandIn.sockets.
     */
    static final String SPP = "00001101-0000-1000-8000-00805f9b34fb";

    @Test
    public void connectStopAndClearDevice() throws Exception {
        connect();
        assertTrue(lib.isConnected());
        assertEquals(ADDRESS, lib.getDevice().getUniqueAddress());
        assertEquals(Arrays.asList("secure " + SPP), HudStandIn.sockets);

        lib.stop();
        expect("connection HUD_CONNECTION_STATUS_DISCONNECTED");
        assertFalse(lib.isConnected());
        connect();
        lib.clearDevice();
        assertNull(lib.getDevice());
    }

    @Test
    public void lostLinkReconnects() throws Exception {
        connect();
        HudStandIn.switchOff();
        expect("connection HUD_CONNECTION_STATUS_DISCONNECTED");
        HudStandIn.refuse = null;
        // Tries up to 100 times at 50 ms, about 5 s, and idles the main looper each time so queued
        // callbacks run.
        for (int i = 0; i < 100 && !lib.isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        expect("connection HUD_CONNECTION_STATUS_CONNECTED");
    }

    @Test
    public void closedStreamIsALostLink() throws Exception {
        connect();
        HudStandIn.hangUp = true;
        HudStandIn.switchOff();
        expect("connection HUD_CONNECTION_STATUS_DISCONNECTED");
    }

    @Test
    public void workingMethodIsRememberedAndAllAreTriedInOrder() throws Exception {
        HudStandIn.refuse = "secure";
        connect();
        // Secure is refused as many times as its retry threshold of 3 allows, then insecure
        // succeeds on its first try.
        assertEquals(Arrays.asList("secure " + SPP, "secure " + SPP, "secure " + SPP, "insecure " + SPP), HudStandIn.sockets);
        lib.stop();

        HudStandIn.sockets.clear();
        connect();
        // The insecure method was stored on success, so it is now tried first.
        assertEquals("insecure " + SPP, HudStandIn.sockets.get(0));
        lib.stop();

        // With every method refused, the stored insecure method goes first with 3 tries, then
        // secure with 3, then channel 1 with 2, giving eight sockets in all.
        HudStandIn.refuse = "";
        HudStandIn.sockets.clear();
        lib.start(hud());
        expect("connection HUD_CONNECTION_STATUS_DISCONNECTED");
        expect("connection HUD_CONNECTION_STATUS_DISCONNECTED");
        List<String> tried = HudStandIn.sockets.subList(0, 8);
        assertEquals(Arrays.asList("insecure " + SPP, "insecure " + SPP, "insecure " + SPP, "secure " + SPP,
                "secure " + SPP, "secure " + SPP, "channel 1", "channel 1"), tried);
        assertFalse(lib.isConnected());
    }

    @Test
    public void stopWhileConnectingReturnsAndClosesThePendingSocket() throws Exception {
        // hang makes connect block, so stop has to close the pending socket instead of waiting for
        // the thread.
        HudStandIn.hang = true;
        lib.start(hud());
        // Waits up to about 1 s for the connect thread to create its socket.
        for (int i = 0; i < 100 && HudStandIn.sockets.isEmpty(); i++) Thread.sleep(10);
        Thread stop = new Thread(lib::stop);
        stop.start();
        // Stop runs on its own thread, so a stop that blocks is caught by the 3 s join instead of
        // hanging the test.
        stop.join(3000);
        assertFalse("stop waited for the connect thread", stop.isAlive());
        expect("connection HUD_CONNECTION_STATUS_DISCONNECTED");
        // Gives any late callback time to arrive before checking the event log.
        Thread.sleep(300);
        assertFalse(events.toString(), events.toString().contains("CONNECTED"));
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ConnectThread")));
        // Exactly one socket shows the cancelled thread made no further attempt.
        assertEquals(1, HudStandIn.sockets.size());
    }

    @Test
    public void searchReportsFoundAndUnseenPairedDevices() throws Exception {
        assertEquals("TEST HUD", lib.getPairedDeviceList().get(0).getName());
        lib.searchForDevices();
        // Paired after the search started; in the expected result, + marks a device that was found
        // and - marks a paired device that was not seen.
        BluetoothDevice other = HudStandIn.pair("OTHER HUD", "66:77:88:99:AA:BB");
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        expect("search OTHER HUD+ TEST HUD-");
        // A connect after the search checks that the library can still connect.
        connect();
    }

    @Test
    public void searchAfterAConnectWithNoStoredDevice() throws Exception {
        ((IHardwareNotification) lib).updateDeviceInfo(hud());
        lib.start(new HudClientDeviceInfo());
        expect("connection HUD_CONNECTION_STATUS_DISCONNECTED");
        lib.searchForDevices();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        expect("search TEST HUD-");
    }
}
