/*
 * Engine contract: start binds a hardware interface and notification sink, and pushCommand accepts
 * display commands. Listeners get responses, and updateFirmware takes the same hardware pair plus
 * the two firmware package paths.
 */
package com.garmin.android.hud.library;

interface IHudManager {

	void start(IHardwareInterface hardwareInterface, IHardwareNotification hardwareNotification);
	
	void setLogOutput(IEngineLogger logger);
	
	void stop();

	void pushCommand(IHudCommand command);

	boolean addCommandListener(ICommandResponseListener listener);

	String getVersion();

	boolean isConnected();

	void updateFirmware(IHardwareInterface hardwareInterface, IHardwareNotification hardwareNotification, String fwPackageFile, String backupFwPackageFile);

	float firmwareUpdateProgress();
	
	IEngineLogger getLogger();

	IHardwareInterface getHardwareInterface();
	
}
