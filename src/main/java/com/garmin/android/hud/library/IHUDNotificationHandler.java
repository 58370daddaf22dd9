/*
 * Callbacks through which the controller reports asynchronous outcomes: connection state, firmware
 * update status with an int progress, device search results, firmware version and serial number.
 */
package com.garmin.android.hud.library;

import java.util.List;

public interface IHUDNotificationHandler {
	public void connectionStatus(IHUDLibController.HudConnectionStatus status);

	public void firmwareUpdateStatus(IHUDLibController.HudFirmwareUpdateStatus type, int progress);

	public void searchFinished(List<HudClientDeviceInfo> searchResult);

	public void firmwareVersionRetreived(IHUDLibController.FirmwareVersionContainer fwString);

	public void serialNumberRetreived(String serialNumber);

}
