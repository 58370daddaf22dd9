package com.garmin.android.hud.library.stub;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * STAND-IN (test only): Robolectric shadow of BluetoothDevice, registered with shadows= in
 * src/test/resources/robolectric.properties. Every RFCOMM socket the app opens is a fresh shadow
 * socket with the HUD stand-in ({@link HudStandIn}) attached to its streams.
 */
@Implements(BluetoothDevice.class)
public class ShadowHudBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        return HudStandIn.open(device, "secure " + uuid);
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        return HudStandIn.open(device, "insecure " + uuid);
    }

    /** Hidden API, reached by reflection. */
    @Implementation
    protected BluetoothSocket createRfcommSocket(int channel) {
        return HudStandIn.open(device, "channel " + channel);
    }
}
