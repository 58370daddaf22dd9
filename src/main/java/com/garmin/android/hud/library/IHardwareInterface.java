/*
 * Transport beneath the controller: it holds a selected device, connects or searches with a
 * notification callback, and moves raw bytes as ByteBuffers through send and takeAvailableData.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;
import java.util.List;

interface IHardwareInterface {

	boolean isConnected();

	void connect(IHardwareNotification notification);

	boolean isSearching();

	void searchForClientDevices(IHardwareNotification notification);

	List<HudClientDeviceInfo> retrievePairedClientDevices();

	void stopDeviceSearch();

	void disconnect();

	void send(ByteBuffer byteBuffer);

	ByteBuffer takeAvailableData();

	void setLogger(IEngineLogger logger);

	void setDevice(HudClientDeviceInfo device);

	boolean hasDevice();

	HudClientDeviceInfo getDevice();

	void clearDevice();
}
