package com.garmin.android.hud.library;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

/**
 * Opens the RFCOMM socket to a HUD, trying its connection methods in priority order.
 */
// SKELETON: to be completed (issue 3)
class ConnectThread extends Thread {

    ConnectThread(Context context, BluetoothDevice device, Listener listener, IEngineLogger logger) {
    }

    void cancel() {
    }

    /**
     * Callbacks for how a connection attempt ended.
     */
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
        public int retryTreshold = 10;
        public int delay = 120;

        /**
         * The three-argument form keeps the default delay of 120. timeSpent always starts at 0 and doIt
         * always starts as true.
         */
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
