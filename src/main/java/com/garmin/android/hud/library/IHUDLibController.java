package com.garmin.android.hud.library;

import java.util.List;

/**
 * Entry point for driving a head-up display. Every call returns void; connection, search, firmware
 * and serial-number results have matching callbacks in IHUDNotificationHandler, registered through
 * setNotificationHandler.
 */
public interface IHUDLibController {
	void start(HudClientDeviceInfo selectedDevice);

	void stop();

	boolean isConnected();

	void setNotificationHandler(IHUDNotificationHandler notificationHandler);

	void setCurrentSpeed(int currentSpeed, int speedLimit, boolean isSpeedWarner);

	void setBrightnessLevel(int brightnessLevel);

	void enableAutomaticBrightnessAdjustment();

	void startAnimationOfType(IHUDLibController$HudAnimationTypes animationType);

	void stopAnimation();

	void setShowIncommingMessage(IHUDLibController$HudIncommingMessage message);

	void setDrivingDirection(float heading);

	void setShowNoGpsText(boolean isNoGpsText);

	void setDistanceToNextManeuver(float distance, IHUDLibController$HudDistanceUnit units);

	void hideDistanceToNextManeuver();

	void hideArrivalTime();

	void setSpeedcamWarnerIconActive(boolean isSpeedcamWarner);

	void setSchematicArrow(IHUDLibController$HudSchematicArrow arrowTypeUp);

	void setSchematicRoundabout(List<IHUDLibController$HudSchematicArrow> enterRoundaboutExtraArrows, IHUDLibController$HudRoundaboutExit object, IHUDLibController$HudRoundaboutRotation turnLeft);


	void setSchematicApproachingDestinationOnRoadside(IHUDLibController$HudRoadside roadSide);


	void setTimeOrTimeToDestination(final int iHour, final int iMinute, boolean bShowTimeleft, boolean bShowArrivalTime, boolean bShowEmptyTime);

	void setTimeToDestination(int days, int hours, boolean showEmptyTime);

	void setArrivalTime(int hour, int minute);

	void hideSchematicInformation();

	void clearDevice();

	HudClientDeviceInfo getDevice();

	void readFirmwareVersion();

	void readSerialNumber();

	/**
	 * Takes the firmware package path and its MD5 string. Progress is reported through
	 * IHUDNotificationHandler.firmwareUpdateStatus.
	 */
	void startFirmwareUpdate(String fwPackageFile, String fwPackageFileMD5);

	void cancelFirmwareUpdate();

	void searchForDevices();

	List<HudClientDeviceInfo> getPairedDeviceList();

	void setLaneAssistantInfo(int numberOfLanes, int firstActiveLane, int lastActiveLane);

	void hideLaneAssistant();

	void hideSpeedInfo();

}
