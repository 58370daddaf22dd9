/*
 * Follows one HUD through its connection life, using the engine log as the record. start connects
 * and reads version and serial, the verify answer refuses the HUD, a Bluetooth-off broadcast drops
 * it, and reconnect restores it. A switched-off HUD then leaves a connect attempt pending until
 * ConnectTimeoutRunnable ends it. Engine.mark before each step limits the log checks to lines
 * written after that step.
 */
package com.garmin.autooem.hud_support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.garmin.android.hud.library.stub.HudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Connect, version and serial read, licence check, loss and reconnect, timeout. */
@RunWith(RobolectricTestRunner.class)
public class HudConnectTest {
    /**
     * The instance from getInstance is kept for the whole test, so its state carries over from
     * step to step.
     */
    private final HudController hc = HudController.getInstance();

    @Before
    public void pairHud() throws Exception {
        Engine.pairHud();
        Engine.state("speed=50,60", "distance=300,HUD_DISTANCE_UNIT_METER");
    }

    @Test
    public void connectReadsVersionAndSerialThenRefusedHudGetsNoDataAndReconnectsAfterLoss() throws Exception {
        long mark = Engine.mark();
        hc.start();
        String log = Engine.await(mark, "verifyHUD(");
        assertTrue(log, log.contains("[engine] setConnected(true)"));
        assertTrue(log, log.contains("[engine] setVersion(\"3.20\")"));
        // The engine answers the serial check with VERIFY_ERROR_ESN, which is the refusal the next
        // check relies on.
        assertTrue(log, log.contains("[engine] verifyHUD(\"00:11:22:33:44:55\", " + 0x12AB34CDL + ") -> VERIFY_ERROR_ESN"));

        // Waits 1.5 s so any data the controller would push to the refused HUD has time to arrive.
        Thread.sleep(1500);
        for (HudStandIn.Command c : HudStandIn.received()) {
            assertTrue("refused HUD got " + c, c.id != 5461);
        }

        mark = Engine.mark();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Robolectric delivers broadcasts on the main looper, so it is idled before waiting for
        // the disconnect.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Engine.await(mark, "setConnected(false)").contains("[engine] setConnected(false)"));
        assertTrue(hc.shouldReconnect());

        mark = Engine.mark();
        hc.reconnect();
        assertTrue(Engine.await(mark, "setConnected(true)").contains("[engine] setConnected(true)"));
        assertEquals(ConnectionState.CONNECTED, hc.getState());

        // the HUD goes dark; a new connect keeps trying until the timeout (driven without its 15 s) stops it
        mark = Engine.mark();
        HudStandIn.switchOff();
        Engine.await(mark, "setConnected(false)");
        hc.reconnect();
        assertEquals(ConnectionState.CONNECTING, hc.getState());
        mark = Engine.mark();
        // The thread is interrupted right after it starts, and join makes the state check run only
        // after the runnable has finished.
        Thread timeout = new Thread(new ConnectTimeoutRunnable(hc));
        timeout.start();
        timeout.interrupt();
        timeout.join();
        assertEquals(ConnectionState.DISCONNECTED, hc.getState());
        assertTrue(Engine.since(mark).contains("[engine] setConnected(false)"));
        // The socket count must stay unchanged over 500 ms, which shows no new connect attempts
        // follow the timeout.
        int tries = HudStandIn.sockets.size();
        Thread.sleep(500);
        assertEquals(tries, HudStandIn.sockets.size());
    }
}
