package com.garmin.android.hud.library;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**
 * Callbacks for how a connection attempt ended.
 */
public interface ConnectThread$Listener {
  void connectionFailed(boolean tryAnotherMethod);

  void doneConnecting(BluetoothSocket socket, BluetoothDevice connectedDevice);
}
