/*
 * Declares the public control surface for a head-up display, together with the enums that make up
 * its vocabulary. A caller picks a HudClientDeviceInfo, for example from getPairedDeviceList or a
 * search, and passes it to start. It then pushes display state: speed, schematic arrows and
 * roundabouts, maneuver distance, times, lane hints, incoming-message icons, brightness and
 * animations. Reading the firmware version or serial number, searching and updating firmware all
 * return nothing. Their outcomes, and connection changes, can come back only through the
 * IHUDNotificationHandler given to setNotificationHandler.
 */
package com.garmin.android.hud.library;

import java.util.List;

public interface IHUDLibController {
	/**
	 * The argument has the same type as the entries that getPairedDeviceList returns and that
	 * searchFinished delivers.
	 */
	void start(HudClientDeviceInfo selectedDevice);

	void stop();

	boolean isConnected();

	void setNotificationHandler(IHUDNotificationHandler notificationHandler);

	void setCurrentSpeed(int currentSpeed, int speedLimit, boolean isSpeedWarner);

	void setBrightnessLevel(int brightnessLevel);

	void enableAutomaticBrightnessAdjustment();

	void startAnimationOfType(IHUDLibController.HudAnimationTypes animationType);

	void stopAnimation();

	void setShowIncommingMessage(IHUDLibController.HudIncommingMessage message);

	void setDrivingDirection(float heading);

	void setShowNoGpsText(boolean isNoGpsText);

	void setDistanceToNextManeuver(float distance, IHUDLibController.HudDistanceUnit units);

	void hideDistanceToNextManeuver();

	void hideArrivalTime();

	void setSpeedcamWarnerIconActive(boolean isSpeedcamWarner);

	void setSchematicArrow(IHUDLibController.HudSchematicArrow arrow);

	/**
	 * Exits are given as the eight clock positions of HudRoundaboutExit; activeExit is passed
	 * separately from the availableExits list.
	 */
	void setSchematicRoundabout(List<IHUDLibController.HudRoundaboutExit> availableExits, IHUDLibController.HudRoundaboutExit activeExit, IHUDLibController.HudRoundaboutRotation rotation);


	void setSchematicApproachingDestinationOnRoadside(IHUDLibController.HudRoadside roadSide);


	void setTimeOrTimeToDestination(final int iHour, final int iMinute, boolean bInterval, boolean bTraffic, boolean bDisplRoute);

	void setTimeToDestination(int hour, int minute, boolean isTrafficActive);

	void setArrivalTime(int hour, int minute);

	void hideSchematicInformation();

	void clearDevice();

	HudClientDeviceInfo getDevice();

	/**
	 * Returns nothing, so the version can only arrive through the handler's
	 * firmwareVersionRetreived, which takes a FirmwareVersionContainer.
	 */
	void readFirmwareVersion();

	/**
	 * Likewise returns nothing; serialNumberRetreived is the handler callback that carries a
	 * serial number string.
	 */
	void readSerialNumber();

	/**
	 * Takes the firmware package path and the backup package path, which is sent when the HUD is
	 * in its recovery boot block. Progress is reported through
	 * IHUDNotificationHandler.firmwareUpdateStatus.
	 */
	void startFirmwareUpdate(String fwPackageFile, String backupFwPackageFile);

	void cancelFirmwareUpdate();

	/**
	 * Found devices can only come back through searchFinished, since this returns nothing, whereas
	 * getPairedDeviceList answers directly.
	 */
	void searchForDevices();

	List<HudClientDeviceInfo> getPairedDeviceList();

	void setLaneAssistantInfo(int freeLanesLeft, int freeLanesRight, int activeLanes);

	void hideLaneAssistant();

	void hideSpeedInfo();

 /**
  * Values reported through IHUDNotificationHandler.connectionStatus.
  */
 public enum HudConnectionStatus {
     HUD_CONNECTION_STATUS_CONNECTED,
     HUD_CONNECTION_STATUS_DISCONNECTED,
     HUD_CONNECTION_STATUS_CONNECTING;

     private HudConnectionStatus() {
     }
 }

 public enum HudRoundaboutExit {
     HUD_ROUNDABOUT_EXIT_12_OCLOCK,
     HUD_ROUNDABOUT_EXIT_1_30_OCLOCK,
     HUD_ROUNDABOUT_EXIT_3_OCLOCK,
     HUD_ROUNDABOUT_EXIT_4_30_OCLOCK,
     HUD_ROUNDABOUT_EXIT_6_OCLOCK,
     HUD_ROUNDABOUT_EXIT_7_30_OCLOCK,
     HUD_ROUNDABOUT_EXIT_9_OCLOCK,
     HUD_ROUNDABOUT_EXIT_10_30_OCLOCK;

     private HudRoundaboutExit() {
     }
 }

 public enum HudDistanceUnit {
     HUD_DISTANCE_UNIT_METER,
     HUD_DISTANCE_UNIT_KILOMETER,
     HUD_DISTANCE_UNIT_MILE,
     HUD_DISTANCE_UNIT_FOOT,
     HUD_DISTANCE_UNIT_YARD;

     private HudDistanceUnit() {
     }
 }

 public enum HudAnimationTypes {
     HUD_ANIMATION_STOP,
     HUD_ANIMATION_BLINKING,
     HUD_ANIMATION_CYCLING,
     HUD_ANIMATION_CYCLING_ONLY,
     HUD_ANIMATION_DEMO,
     HUD_ANIMATION_CONNECTION,
     HUD_ANIMATION_OK,
     HUD_ANIMATION_TEST,
     HUD_ANIMATION_BOOTING;

     private HudAnimationTypes() {
     }
 }

 /**
  * Carries one firmware version in two forms, text and int, as plain public fields with no checks.
  */
 public static class FirmwareVersionContainer {
     public String stringFWVersion;
     public int numericFWVersion;
 }

 /**
  * Reported together with an int progress in IHUDNotificationHandler.firmwareUpdateStatus.
  */
 public enum HudFirmwareUpdateStatus {
     HUD_FIRMWARE_UPDATE_STARTED,
     HUD_FIRMWARE_UPDATE_PROGRESS,
     HUD_FIRMWARE_UPDATE_ERROR,
     HUD_FIRMWARE_UPDATE_COMPLETE,
     HUD_FIRMWARE_UPDATE_STOPPED;

     private HudFirmwareUpdateStatus() {
     }
 }

 public enum HudRoundaboutRotation {
     HUD_ROUNDABOUT_ROTATION_LEFT,
     HUD_ROUNDABOUT_ROTATION_RIGHT;

     private HudRoundaboutRotation() {
     }
 }

 /**
  * In ManeuverDistanceCommand, any value other than HUD_MESSAGE_NONE overwrites distance position
  * 1 with a code for that message type.
  */
 public enum HudIncommingMessage {
     HUD_MESSAGE_NONE,
     HUD_MESSAGE_INCOMMING_CALL,
     HUD_MESSAGE_INCOMMING_KAKAO,
     HUD_MESSAGE_INCOMMING_MESSAGE;

     private HudIncommingMessage() {
     }
 }

 public enum HudRoadside {
     HUD_ROADSIDE_UNKNOWN,
     HUD_ROADSIDE_LEFT,
     HUD_ROADSIDE_RIGHT;

     private HudRoadside() {
     }
 }

 public enum HudSchematicArrow {
     HUD_SCHEMATIC_ARROW_NONE,
     HUD_SCHEMATIC_ARROW_STRAIGHT_AHEAD,
     HUD_SCHEMATIC_ARROW_SOFT_TURN_LEFT,
     HUD_SCHEMATIC_ARROW_SOFT_TURN_RIGHT,
     HUD_SCHEMATIC_ARROW_TURN_LEFT,
     HUD_SCHEMATIC_ARROW_TURN_RIGHT,
     HUD_SCHEMATIC_ARROW_SHARP_TURN_LEFT,
     HUD_SCHEMATIC_ARROW_SHARP_TURN_RIGHT,
     HUD_SCHEMATIC_ARROW_UTURN_LEFT,
     HUD_SCHEMATIC_ARROW_UTURN_RIGHT,
     HUD_SCHEMATIC_ARROW_EXIT_LEFT,
     HUD_SCHEMATIC_ARROW_EXIT_RIGHT,
     HUD_SCHEMATIC_EXT_OVERPASS,
     HUD_SCHEMATIC_EXT_OVERPASS_ENTER,
     HUD_SCHEMATIC_EXT_OVERPASS_RIGHT,
     HUD_SCHEMATIC_EXT_OVERPASS_LEFT,
     HUD_SCHEMATIC_EXT_TUNNEL,
     HUD_SCHEMATIC_EXT_TUNNEL_ENTER,
     HUD_SCHEMATIC_EXT_TUNNEL_RIGHT,
     HUD_SCHEMATIC_EXT_TUNNEL_LEFT,
     HUD_SCHEMATIC_EXT_PTURN_RIGHT,
     HUD_SCHEMATIC_EXT_PTURN_LEFT,
     HUD_SCHEMATIC_ARROW_OFFROAD_STRAIGHT_AHEAD,
     HUD_SCHEMATIC_ARROW_OFFROAD_SOFT_LEFT,
     HUD_SCHEMATIC_ARROW_OFFROAD_LEFT,
     HUD_SCHEMATIC_ARROW_OFFROAD_SHARP_LEFT,
     HUD_SCHEMATIC_ARROW_OFFROAD_BACK,
     HUD_SCHEMATIC_ARROW_OFFROAD_SOFT_RIGHT,
     HUD_SCHEMATIC_ARROW_OFFROAD_RIGHT,
     HUD_SCHEMATIC_ARROW_OFFROAD_SHARP_RIGHT;

     private HudSchematicArrow() {
     }
 }
}
