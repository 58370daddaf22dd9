/*
 * Runs one Bluetooth connection attempt to a single device on its own thread and reports the
 * outcome through Listener at most once, with no callback after cancel. run() orders the socket
 * kinds that createSocket builds and retries each within its ConnectionMethod limits. It remembers
 * the winning method per device address through SharedPreferencesHelper. cancel() may come from
 * another thread. It shares the volatile cancelled flag and pendingSocket with run(), which checks
 * the flag around each blocking step so a cancelled thread neither calls back nor leaves the
 * socket open.
 */
package com.garmin.android.hud.library;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Opens the RFCOMM socket to a HUD, trying its connection methods in priority order.
 */
class ConnectThread extends Thread {

    private static final String TAG = "ConnectThread";
    // Serial port profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Indexed by the method id stored per device: secure, insecure, reflective channel 1.
    private final ConnectionMethod[] methods = {
            new ConnectionMethod(0, 15000, 3),
            new ConnectionMethod(1, 15000, 3),
            new ConnectionMethod(2, 15000, 2) };
    private final Context context;
    private final BluetoothDevice device;
    private final Listener listener;
    private final IEngineLogger log;
    /**
     * Set while connect() blocks so that cancel() on another thread can close the socket under it;
     * cleared once connect returns or throws.
     */
    private volatile BluetoothSocket pendingSocket = null;
    private volatile boolean cancelled = false;

    ConnectThread(Context context, BluetoothDevice device, Listener listener, IEngineLogger logger) {
        super("ConnectThread");
        this.context = context;
        this.device = device;
        this.listener = listener;
        this.log = logger;
    }

    private BluetoothSocket createSocket(int method) throws Exception {
        switch (method) {
            case 0:
                return device.createRfcommSocketToServiceRecord(SPP_UUID);
            case 1:
                return device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            default:
                // The default branch reflects on BluetoothDevice's hidden createRfcommSocket for
                // channel 1; a missing method or a failed invoke throws, which run() counts as a
                // failed attempt.
                return (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, 1);
        }
    }

    private void close(BluetoothSocket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            if (log != null) log.logW(TAG, ".close(): " + e.getMessage());
        }
    }

    /**
     * The method stored for the device goes first, the others follow by priority. Each method is
     * tried up to its retry threshold, with its delay between tries, until its time budget is spent.
     */
    @Override
    public void run() {
        String address = device.getAddress();
        int stored = SharedPreferencesHelper.getConnectionMethod(context, address);
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < methods.length; i++) {
            // Insertion by priority: each method goes after every entry of equal or lower
            // priority, so ties keep array order; with priorities 0, 1, 2 the order is [0, 1, 2].
            int at = 0;
            while (at < order.size() && methods[order.get(at)].priority <= methods[i].priority) at++;
            order.add(at, i);
        }
        // A valid stored id moves to the front, e.g. stored 2 gives [2, 0, 1]; a negative or too
        // large value leaves the priority order.
        if (stored >= 0 && stored < methods.length) {
            order.remove(Integer.valueOf(stored));
            order.add(0, stored);
        }

        for (int m : order) {
            ConnectionMethod method = methods[m];
            for (int attempt = 0; method.doIt && attempt < method.retryTreshold; attempt++) {
                if (cancelled) return;
                long start = System.currentTimeMillis();
                BluetoothSocket socket = null;
                try {
                    socket = createSocket(m);
                    // Published before the cancelled check, so a cancel() racing with this line is
                    // either seen by that check or closes the socket itself.
                    pendingSocket = socket;
                    if (cancelled) {
                        close(socket);
                        return;
                    }
                    socket.connect();
                    pendingSocket = null;
                    // connect() may have succeeded just as cancel() came; the socket is then
                    // closed here rather than handed to the listener.
                    if (cancelled) {
                        close(socket);
                        return;
                    }
                    if (log != null) log.logI(TAG, ".run(): connected with method " + m);
                    // Stored only on success, so the next run for this address starts with this
                    // method.
                    SharedPreferencesHelper.storeConnectionMethod(context, address, m);
                    listener.doneConnecting(socket, device);
                    return;
                } catch (Exception e) {
                    pendingSocket = null;
                    close(socket);
                    if (log != null) log.logW(TAG, ".run(): method " + m + " attempt " + attempt + " failed: " + e.getMessage());
                }
                // Only the time inside attempts counts, not the sleeps. With a 15000 ms budget,
                // two 6000 ms failures total 12000, which still allows a sleep and a retry; a
                // third brings it to 18000 and sets doIt to false for the rest of this thread.
                method.timeSpent += System.currentTimeMillis() - start;
                if (method.timeSpent >= method.maxTimeSpentMs) {
                    method.doIt = false;
                } else {
                    try {
                        Thread.sleep(method.delay);
                    } catch (InterruptedException e) {
                        // An interrupt, as from cancel(), ends the thread here with no callback.
                        return;
                    }
                }
            }
            // Reached only after every try of the stored method failed, so the method is forgotten
            // for this address.
            if (m == stored) SharedPreferencesHelper.clearConnectionMethod(context, address);
        }
        // Always passes false, since every method has already been tried here.
        if (!cancelled) listener.connectionFailed(false);
    }

    /**
     * Never waits for the thread: the caller holds the lock the callbacks take. Closes a socket
     * still connecting; harmless on a finished thread.
     */
    void cancel() {
        cancelled = true;
        interrupt();
        close(pendingSocket);
    }

    public interface Listener {
        void connectionFailed(boolean tryAnotherMethod);

        void doneConnecting(BluetoothSocket socket, BluetoothDevice connectedDevice);
    }

    /* package */
    static class ConnectionMethod {
        public long timeSpent = 0;         // Accounting field: total time spent on this connection method
        public int priority = 0;
        public boolean doIt = true;        // Should we use this connection method?
        public long maxTimeSpentMs = 15000;// Accounting field: connection method time threshold
        /**
         * Maximum attempts; the retry loop also stops early once doIt turns false.
         */
        public int retryTreshold = 10;
        /**
         * Milliseconds slept between failed attempts; the three-argument constructor keeps 120.
         */
        public int delay = 120;

        ConnectionMethod(int prio, long max, int retry) {
            priority = prio;
            maxTimeSpentMs = max;
            retryTreshold = retry;
        }

        ConnectionMethod(int prio, long max, int retry, int delay) {
            priority = prio;
            maxTimeSpentMs = max;
            retryTreshold = retry;
            this.delay = delay;
        }
    }
}
