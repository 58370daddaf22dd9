/*
 * Turns navigation display requests into command objects queued on a HudManager, and passes
 * hardware and command events back to one notification handler. Each setter builds a new command,
 * fills its fields and pushes it, while each hide method pushes a command with no fields set.
 * Devices found by a search are collected by newDeviceAvailable in a list that hardwareStatus
 * empties when a search starts and hands to the handler when it ends. start binds the chosen
 * device, registers this object for command responses and starts the manager. The last distance or
 * heading command is kept so that a change of the incoming-message prefix can be sent again with
 * the same maneuver data.
 */
package com.garmin.android.hud.library;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the public controller API, the listener for command results from the manager, and the
 * receiver of hardware events; the three roles meet in the shared fields below.
 */
class HUDLibController implements ICommandResponseListener, IHUDLibController, IHardwareNotification {

	/**
	 * Raw list of HudClientDeviceInfo, created on the first newDeviceAvailable call. It stays null
	 * until a device is reported, so searchFinished can receive null.
	 */
	private List m_devices;
	
	/**
	 * Handler for connection, search, firmware and identity callbacks. hardwareStatus checks it
	 * for null, but onHUDCommandStatus calls it without a check.
	 */
	private IHUDNotificationHandler m_listener;
	private IHardwareInterface m_hardwareInterface;
	
	/**
	 * Every command built here goes out through pushCommand on this manager; it also runs firmware
	 * updates.
	 */
	private HudManager m_hudManager;
	
	/**
	 * Prefix copied into every new distance and heading command. It starts as NONE and only
	 * setShowIncommingMessage changes it.
	 */
	private IHUDLibController.HudIncommingMessage m_currentPrefixMessage = IHUDLibController.HudIncommingMessage.HUD_MESSAGE_NONE;
	
	/**
	 * At most one of these two is non-null at any time, because each setter clears the other and
	 * hideDistanceToNextManeuver clears both; setShowIncommingMessage resends whichever one is
	 * set.
	 */
	private HeadingCommand m_lastHeadingCommand = null;
	private ManeuverDistanceCommand m_lastDistanceCommand = null;
	/**
	 * The raw angle is kept so that the heading command can be rebuilt through setAngle rather
	 * than read back from the old command.
	 */
	private float m_lastHeadingAngle;
	
	/**
	 * Only stores the collaborators and creates the manager; no device is bound until start.
	 */
	public HUDLibController(IHardwareInterface hardwareInterface, IHUDNotificationHandler notificationHandler) {
		
		m_hudManager = new HudManager();
		m_hardwareInterface = hardwareInterface;
		m_listener = notificationHandler;
	}
	
	@Override
	public void cancelFirmwareUpdate() {
		// Makes the same manager call as stop(), so it does not tell a running update apart from
		// normal command processing.
		m_hudManager.stop();
	}

	@Override
	public void clearDevice() {
		if (m_hardwareInterface != null) {
			m_hardwareInterface.clearDevice();
		} 
	}

	@Override
	public void enableAutomaticBrightnessAdjustment() {
		// a brightness command without a level switches to automatic adjustment
		SetBrightnessCommand brightnessCmd = new SetBrightnessCommand();
		m_hudManager.pushCommand(brightnessCmd);
	}
	
	@Override
	public HudClientDeviceInfo getDevice() {
		HudClientDeviceInfo retVal = null;
		// Any exception is swallowed and null returned, including the one thrown when no hardware
		// interface was given, so callers cannot tell a failure from no device.
		try {
			retVal = m_hardwareInterface.getDevice();
		} catch (Exception e) {
		}
		return retVal;
	}

	@Override
	public List getPairedDeviceList() {
		List retVal = null;
		
		// As in getDevice, a failure is reported only as a null list.
		try {
			retVal = m_hardwareInterface.retrievePairedClientDevices();
		} 
		catch (Exception e) {
		}
		
		return retVal;
	}

	@Override
	public void hardwareStatus(HardwareStatus status, HardwareStatusReason reason) {
		
		// Maps hardware events to handler callbacks; statuses not listed here are ignored.
		switch (status) {
		case DEVICE_CONNECTED:
			if (m_listener != null) {
				m_listener.connectionStatus(IHUDLibController.HudConnectionStatus.HUD_CONNECTION_STATUS_CONNECTED);
			}
			break;
		case DEVICE_DISCONNECTED:
			if (m_listener != null) {
				m_listener.connectionStatus(IHUDLibController.HudConnectionStatus.HUD_CONNECTION_STATUS_DISCONNECTED);
			}
			break;		
		case DEVICE_SEARCH_STATUS_CHANGED:
			// Hands over the list built by newDeviceAvailable: null if no device was ever
			// reported, possibly empty otherwise.
			if (reason == HardwareStatusReason.ENDED) {
				if (m_listener != null) {
					m_listener.searchFinished(m_devices);
				}
			}
			else if (reason == HardwareStatusReason.STARTED) {
				// The list is cleared in place, not replaced, so a list given to an earlier
				// searchFinished is emptied too, because it is the same object.
				if (m_devices != null) {
					m_devices.clear();
				}
			}
			
			break;
			
		case FIRMWARE_UPDATE_STATUS_CHANGED:
			// Without a handler, firmware events are dropped.
			if (m_listener == null) {
				break;
			}
			// Start, end and failure report progress 0; reasons other than these four send
			// nothing.
			switch (reason) {
			case STARTED:
				m_listener.firmwareUpdateStatus(IHUDLibController.HudFirmwareUpdateStatus.HUD_FIRMWARE_UPDATE_STARTED, 0);
				break;
			case ENDED:
				m_listener.firmwareUpdateStatus(IHUDLibController.HudFirmwareUpdateStatus.HUD_FIRMWARE_UPDATE_COMPLETE, 0);
				break;
			case FAILED:				
				m_listener.firmwareUpdateStatus(IHUDLibController.HudFirmwareUpdateStatus.HUD_FIRMWARE_UPDATE_ERROR, 0);
				break;
			case PROGRESS:
				m_listener.firmwareUpdateStatus(IHUDLibController.HudFirmwareUpdateStatus.HUD_FIRMWARE_UPDATE_PROGRESS,
																		(int)m_hudManager.firmwareUpdateProgress());
				break;
			}
			
			break;
			
		default:
			break;
		}
	}

	// an empty command hides the corresponding display element
	@Override
	public void hideArrivalTime() {
		m_hudManager.pushCommand(new TrafficEtaCommand());
	}

	@Override
	public void hideDistanceToNextManeuver() {
		m_hudManager.pushCommand(new ManeuverDistanceCommand());
		// Both stored commands are forgotten, so a later prefix change sends an empty distance
		// command instead of restoring the hidden distance.
		m_lastDistanceCommand = null;
		m_lastHeadingCommand = null;
	}

	@Override
	public void hideLaneAssistant() {
		m_hudManager.pushCommand(new LaneAssistantCommand());
	}

	@Override
	public void hideSchematicInformation() {
		m_hudManager.pushCommand(new SchematicCommand());
	}

	@Override
	public void hideSpeedInfo() {
		m_hudManager.pushCommand(new SpeedInfoCommand());
	}

	@Override
	public boolean isConnected() {
		
		// Reports false when no hardware interface was supplied.
		boolean bConnected = false;
		
		if (m_hardwareInterface != null) {
			bConnected = m_hardwareInterface.isConnected();
		} 
		
		return bConnected;
	}

	@Override
	public void newDeviceAvailable(HudClientDeviceInfo deviceInfo) {
		// The list is created lazily, so it remains null until a device is reported.
		if (m_devices == null) {
			m_devices = new ArrayList();			
		}
		
		// Duplicates are not checked, so a device reported twice is listed twice, and
		// updateDeviceInfo replaces only the first entry.
		m_devices.add(deviceInfo);
	}

	@Override
	public void onHUDCommandStatus(IHudCommand command, CommandStatus status, IHudCommandResponse response) {
		// the ACK comes before the final status of the same command
		if (status == CommandStatus.COMMAND_RECEIVE_ACKNOWLEDGED) return;

		// Only product and ESN requests produce a handler callback; results for all other commands
		// are ignored here.
		if (command instanceof ProductRequestCommand) {
			
			if ((response != null) && (response.hasValidResult())) {
				
				IHUDLibController.FirmwareVersionContainer c = new IHUDLibController.FirmwareVersionContainer();
				
				// The version values are read from the command object itself, filled in as its
				// answer was parsed; the response only confirms that the result is valid.
				c.numericFWVersion = ((ProductRequestCommand)command).software_version;
				c.stringFWVersion = ((ProductRequestCommand)command).productDescriptionResponse;
				m_listener.firmwareVersionRetreived(c);
			}
			else {
				// Null tells the handler that the request failed or returned no valid result.
				m_listener.firmwareVersionRetreived(null);
			}
		}
		else if (command instanceof DownloadEsnCommand) {
		    
            if ((response != null) && (response.hasValidResult())) {
             
                m_listener.serialNumberRetreived(((DownloadEsnCommand)command).getEsn());
            }
            else {
                // Null means there is no valid serial number, as in the firmware case above.
                m_listener.serialNumberRetreived(null);
            }
		}
		
	}

	@Override
	public void readFirmwareVersion() {
		// The version comes back later, through onHUDCommandStatus and firmwareVersionRetreived.
		ProductRequestCommand cmd = new ProductRequestCommand();
		m_hudManager.pushCommand(cmd);
	}
	
    @Override
    public void readSerialNumber() {
        // Like readFirmwareVersion, the result comes back through onHUDCommandStatus, here as
        // serialNumberRetreived.
        DownloadEsnCommand cmd = new DownloadEsnCommand();
        m_hudManager.pushCommand(cmd);
    }

	@Override
	public void searchForDevices() {
		// Passes this controller as the callback target of the search.
		m_hardwareInterface.searchForClientDevices(this);
	}

	@Override
	public void setArrivalTime(int iHour, int iMinutes) {
		TrafficEtaCommand command = new TrafficEtaCommand();
		// The short casts wrap values outside the short range, so 70000 becomes 4464. This variant
		// always shows a clock time with the destination flag and no traffic.
		command.timeHour = (short)iHour;
		command.timeMinutes = (short)iMinutes;
		command.isInterval = false;
		command.isTrafficActive = false;
		command.showDestinationFlag = true;
		
		m_hudManager.pushCommand(command);
	}

	@Override
	public void setBrightnessLevel(int iPercentage) {
		// The percentage is passed on without a range check.
		SetBrightnessCommand brightnessCmd = new SetBrightnessCommand(iPercentage);
		m_hudManager.pushCommand(brightnessCmd);		
	}

	@Override
	public void setCurrentSpeed(int iSpeedInKm, int iSpeedLimitInKm,
			boolean bShowSpeedWarnerIcon) {
		
		// A limit of 0 means no known limit and is replaced by the command's invalid-limit marker
		// rather than sent as zero.
		if (iSpeedLimitInKm == 0) {
			iSpeedLimitInKm = SpeedInfoCommand.invalidSpeedLimitValue;
		}
		
		SpeedInfoCommand command = new SpeedInfoCommand();
		command.showSpeedWarnerIcon = bShowSpeedWarnerIcon;
		// Speeds are narrowed to short without clamping.
		command.speed = (short)iSpeedInKm;
		command.speedLimit = (short)iSpeedLimitInKm;
		
		m_hudManager.pushCommand(command);		
	}

	@Override
	public void setDistanceToNextManeuver(float fDistanceToNextManeuver,
			HudDistanceUnit distanceUnit) {
		
		// A unit that no case matches leaves unitType at 0 instead of one of the named unit
		// constants.
		byte unitType = 0;
		
		switch (distanceUnit) {			
			case HUD_DISTANCE_UNIT_FOOT:
				unitType = ProtocolDescriptor.DistanceUnit.UNIT_FEET;
				break;
			case HUD_DISTANCE_UNIT_KILOMETER:
				unitType = ProtocolDescriptor.DistanceUnit.UNIT_KILOMETER;
				break;
			case HUD_DISTANCE_UNIT_METER:
				unitType = ProtocolDescriptor.DistanceUnit.UNIT_METER;
				break;
			case HUD_DISTANCE_UNIT_MILE:
				unitType = ProtocolDescriptor.DistanceUnit.UNIT_MILE;
				break;
			case HUD_DISTANCE_UNIT_YARD:
				unitType = ProtocolDescriptor.DistanceUnit.UNIT_YARD;
				break;
			default:
				break;
		}
		
		ManeuverDistanceCommand command = new ManeuverDistanceCommand();
		command.distanceToNextManeuver = fDistanceToNextManeuver;
		command.unit = unitType;
		// Takes the prefix current at call time; a later prefix change is sent through
		// setShowIncommingMessage instead.
		command.prefixMessage = this.m_currentPrefixMessage;
		
		m_hudManager.pushCommand(command);
		// Stored after pushing so setShowIncommingMessage can re-send its values. The heading is cleared
		// because only the latest maneuver display is re-sent.
		m_lastDistanceCommand = command;
		m_lastHeadingCommand = null;
	}

	@Override
	public void setDrivingDirection(float fAngleInDegrees) {
		
		HeadingCommand command = new HeadingCommand();
		command.setAngle(fAngleInDegrees);
		command.prefixMessage = this.m_currentPrefixMessage;
		
		m_hudManager.pushCommand(command);
		// Storing the heading and clearing the distance makes the next prefix change resend this
		// heading.
		m_lastHeadingCommand = command;
		m_lastHeadingAngle = fAngleInDegrees;
		m_lastDistanceCommand = null;
	}

	@Override
	public void setLaneAssistantInfo(int iLaneOffset, int iFreeLanesRight, int iNumActiveLanes) {

		List arrActiveLanes = new ArrayList();
		
		// Active lanes are consecutive indices starting at the offset. With offset 1, 4 right and
		// 2 active, the lanes are [1, 2] and arrLaneCount is 1 + 4 + 2 = 7. A non-positive active
		// count leaves the list empty.
		for (int iIndex = iLaneOffset; iIndex < (iLaneOffset + iNumActiveLanes); iIndex++) {
			arrActiveLanes.add(Integer.valueOf(iIndex));
		}
		
		// windshield lanes assistant wants arrLaneCount to be the number of lanes in the total road system 
		// ... and the number of active lanes to be an index vector inside the total road system.

		LaneAssistantCommand laneAssistant = new LaneAssistantCommand();
		laneAssistant.arrActiveLanes = arrActiveLanes;
		// Negative inputs are not checked; a negative offset shifts both the active indices and
		// the total count.
		laneAssistant.arrLaneCount = iLaneOffset + iFreeLanesRight + iNumActiveLanes;

		m_hudManager.pushCommand(laneAssistant);
	}

	@Override
	public void setNotificationHandler(IHUDNotificationHandler handler) {		
		// A null handler is ignored, so the handler can be replaced but never removed.
		if (handler != null) {
			m_listener = handler;
		}		
	}

	@Override
	public void setSchematicApproachingDestinationOnRoadside(
			HudRoadside roadSide) {
		
		byte exitBits = 0;
		
		// Left, right and unknown map to the 9, 3 and 12 o'clock exit bits, which are 0x40, 0x04
		// and 0x10; any other value leaves the bits at 0.
		switch(roadSide) {
			case HUD_ROADSIDE_LEFT:
				exitBits = ExitToByte(HudRoundaboutExit.HUD_ROUNDABOUT_EXIT_9_OCLOCK);
				break;
			case HUD_ROADSIDE_RIGHT:
				exitBits = ExitToByte(HudRoundaboutExit.HUD_ROUNDABOUT_EXIT_3_OCLOCK);
				break;
			case HUD_ROADSIDE_UNKNOWN:
				exitBits = ExitToByte(HudRoundaboutExit.HUD_ROUNDABOUT_EXIT_12_OCLOCK);
				break;
			default:
				// do nothing
				break;			
		}
		
		SchematicCommand schematicArrowCommand = new SchematicCommand();
		
		schematicArrowCommand.activeExits = exitBits;
		// No available exits are set; only the active exit bit is sent with the destination type.
		schematicArrowCommand.availableExits = 0;
		schematicArrowCommand.type = ProtocolDescriptor.Schematic.Type.DESTINATION;
		
		m_hudManager.pushCommand(schematicArrowCommand);		
	}

	@Override
	public void setSchematicArrow(HudSchematicArrow eDirection) {

		// Holds the type, the available exits and the active exit, filled by the switch below.
		byte arrActiveDestinationsArray[] = new byte[3];
		
		// distinguish between normal navigation arrows and extended navigation arrows
        if (((eDirection.ordinal()) > IHUDLibController.HudSchematicArrow.HUD_SCHEMATIC_ARROW_EXIT_RIGHT.ordinal()) && ((eDirection.ordinal()) < IHUDLibController.HudSchematicArrow.HUD_SCHEMATIC_ARROW_OFFROAD_STRAIGHT_AHEAD.ordinal())) {
   
            // now pass the extended navigation arrows to the ExtendedSchematicCommand
            ExtendedSchematicCommand extSchematicArrowCommand = new ExtendedSchematicCommand();
            
            switch (eDirection) {
                case HUD_SCHEMATIC_EXT_OVERPASS:
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.OVERPASS;
                    break;
                case HUD_SCHEMATIC_EXT_OVERPASS_ENTER:
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.OVERPASS_ENTER;
                    break;
                case HUD_SCHEMATIC_EXT_OVERPASS_RIGHT:
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.OVERPASS_RIGHT;
                    break;
                case HUD_SCHEMATIC_EXT_OVERPASS_LEFT:
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.OVERPASS_LEFT;
                    break;
                case HUD_SCHEMATIC_EXT_TUNNEL:
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.TUNNEL;
                    break;
                case HUD_SCHEMATIC_EXT_TUNNEL_ENTER:
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.TUNNEL_ENTER;
                    break;
                case HUD_SCHEMATIC_EXT_TUNNEL_RIGHT:
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.TUNNEL_RIGHT;
                    break;
                case HUD_SCHEMATIC_EXT_TUNNEL_LEFT:
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.TUNNEL_LEFT;
                    break;
                case HUD_SCHEMATIC_EXT_PTURN_RIGHT:
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.PTURN_RIGHT;
                    break;
                case HUD_SCHEMATIC_EXT_PTURN_LEFT:
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.PTURN_LEFT;
                    break;                    

                default:
                    // An enum constant in the extended range without its own case shows nothing.
                    extSchematicArrowCommand.type = ProtocolDescriptor.Schematic.ExtendedType.NOTHING_TO_DISPLAY;
                    break;            
            }
            
            m_hudManager.pushCommand(extSchematicArrowCommand); 
        }
        else {
            
            // distinguish the different available arrows and set defined value
            switch(eDirection) {
                    case HUD_SCHEMATIC_ARROW_STRAIGHT_AHEAD:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.TURN_OR_GO_STRAIGHT;
                            // The available exits include the origin bit for the approach road:
                            // 0x01 | 0x10 = 0x11, with 0x10 active.
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitOrigin | HudSchematicExitStraightAhead);
                            arrActiveDestinationsArray[2] = HudSchematicExitStraightAhead;
                            break;
                    case HUD_SCHEMATIC_ARROW_SOFT_TURN_LEFT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.TURN_OR_GO_STRAIGHT;
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitOrigin | HudSchematicExitSoftLeft);
                            arrActiveDestinationsArray[2] = HudSchematicExitSoftLeft;
                            break;
                    case HUD_SCHEMATIC_ARROW_SOFT_TURN_RIGHT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.TURN_OR_GO_STRAIGHT;
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitOrigin | HudSchematicExitSoftRight);
                            arrActiveDestinationsArray[2] = HudSchematicExitSoftRight;
                            break;
                    case HUD_SCHEMATIC_ARROW_TURN_LEFT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.TURN_OR_GO_STRAIGHT;
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitOrigin | HudSchematicExitLeft);
                            arrActiveDestinationsArray[2] = HudSchematicExitLeft;
                            break;
                    case HUD_SCHEMATIC_ARROW_TURN_RIGHT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.TURN_OR_GO_STRAIGHT;
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitOrigin | HudSchematicExitRight);
                            arrActiveDestinationsArray[2] = HudSchematicExitRight;
                            break;
                    case HUD_SCHEMATIC_ARROW_SHARP_TURN_LEFT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.TURN_OR_GO_STRAIGHT;
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitOrigin | HudSchematicExitSharpLeft);
                            arrActiveDestinationsArray[2] = HudSchematicExitSharpLeft;
                            break;
                    case HUD_SCHEMATIC_ARROW_SHARP_TURN_RIGHT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.TURN_OR_GO_STRAIGHT;
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitOrigin | HudSchematicExitSharpRight);
                            arrActiveDestinationsArray[2] = HudSchematicExitSharpRight;
                            break;
                    case HUD_SCHEMATIC_ARROW_UTURN_LEFT:
                            // U-turns reuse the left and right exit bits; only the type byte
                            // differs from a normal turn.
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.U_TURN_LEFT;
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitOrigin | HudSchematicExitLeft);
                            arrActiveDestinationsArray[2] = HudSchematicExitLeft;
                            break;
                    case HUD_SCHEMATIC_ARROW_UTURN_RIGHT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.U_TURN_RIGHT;
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitOrigin | HudSchematicExitRight);
                            arrActiveDestinationsArray[2] = HudSchematicExitRight;
                            break;
                    case HUD_SCHEMATIC_ARROW_EXIT_LEFT:                
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.EXIT;
                            // Exits also mark straight ahead as available: 0x10 | 0x01 | 0x20 =
                            // 0x31, with the soft-left bit 0x20 active.
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitStraightAhead | HudSchematicExitOrigin | HudSchematicExitSoftLeft);
                            arrActiveDestinationsArray[2] = HudSchematicExitSoftLeft;
                            break;
                    case HUD_SCHEMATIC_ARROW_EXIT_RIGHT:                
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.EXIT;
                            arrActiveDestinationsArray[1] = (byte)(HudSchematicExitStraightAhead | HudSchematicExitOrigin | HudSchematicExitSoftRight);
                            arrActiveDestinationsArray[2] = HudSchematicExitSoftRight;
                            break;
                    case HUD_SCHEMATIC_ARROW_OFFROAD_STRAIGHT_AHEAD:
                            // Off-road arrows have no approach road, so the available and active
                            // exits are the same single bit.
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.DIRECTION;
                            arrActiveDestinationsArray[1] = HudSchematicExitStraightAhead;
                            arrActiveDestinationsArray[2] = HudSchematicExitStraightAhead;
                            break;
                    case HUD_SCHEMATIC_ARROW_OFFROAD_SOFT_LEFT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.DIRECTION;
                            arrActiveDestinationsArray[1] = HudSchematicExitSoftLeft;
                            arrActiveDestinationsArray[2] = HudSchematicExitSoftLeft;
                            break;
                    case HUD_SCHEMATIC_ARROW_OFFROAD_LEFT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.DIRECTION;
                            arrActiveDestinationsArray[1] = HudSchematicExitLeft;
                            arrActiveDestinationsArray[2] = HudSchematicExitLeft;
                            break;
                    case HUD_SCHEMATIC_ARROW_OFFROAD_SHARP_LEFT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.DIRECTION;
                            arrActiveDestinationsArray[1] = HudSchematicExitSharpLeft;
                            arrActiveDestinationsArray[2] = HudSchematicExitSharpLeft;
                            break;
                    case HUD_SCHEMATIC_ARROW_OFFROAD_BACK:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.DIRECTION;
                            // Pointing back uses the origin bit 0x01 as the direction.
                            arrActiveDestinationsArray[1] = HudSchematicExitOrigin;
                            arrActiveDestinationsArray[2] = HudSchematicExitOrigin;
                            break;
                    case HUD_SCHEMATIC_ARROW_OFFROAD_SOFT_RIGHT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.DIRECTION;
                            arrActiveDestinationsArray[1] = HudSchematicExitSoftRight;
                            arrActiveDestinationsArray[2] = HudSchematicExitSoftRight;
                            break;
                    case HUD_SCHEMATIC_ARROW_OFFROAD_RIGHT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.DIRECTION;
                            arrActiveDestinationsArray[1] = HudSchematicExitRight;
                            arrActiveDestinationsArray[2] = HudSchematicExitRight;
                            break;
                    case HUD_SCHEMATIC_ARROW_OFFROAD_SHARP_RIGHT:
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.DIRECTION;
                            arrActiveDestinationsArray[1] = HudSchematicExitSharpRight;
                            arrActiveDestinationsArray[2] = HudSchematicExitSharpRight;
                            break;
                    default:
                            // Unmatched arrows clear the schematic with the protocol's no-display
                            // values.
                            arrActiveDestinationsArray[0] = ProtocolDescriptor.Schematic.Type.NO_DISPLAY;
                            arrActiveDestinationsArray[1] = ProtocolDescriptor.Schematic.Exits.NO_DISPLAY;
                            arrActiveDestinationsArray[2] = ProtocolDescriptor.Schematic.Exits.NO_DISPLAY;
                            break;			
            }

            // index 0: type, index 1: available exits, index 2: active exits
            SchematicCommand schematicArrowCommand = new SchematicCommand();
            
            schematicArrowCommand.activeExits = arrActiveDestinationsArray[2];
            schematicArrowCommand.availableExits = arrActiveDestinationsArray[1];
            schematicArrowCommand.type = arrActiveDestinationsArray[0];
            
            m_hudManager.pushCommand(schematicArrowCommand);   
        }        
	}

	@Override
	public void setSchematicRoundabout(List destinationsArr,
			HudRoundaboutExit nExit, HudRoundaboutRotation eRotation) {

		int type;
		byte activeExits = 0;
		byte availableExits = 0;
		
		// any rotation other than left is treated as right
		if (eRotation == HudRoundaboutRotation.HUD_ROUNDABOUT_ROTATION_LEFT) {
			// The rotation only chooses the type byte; the exit bits are the same for both
			// directions.
			type = ProtocolDescriptor.Schematic.Type.ROUNDABOUT_LEFT;
		}
		else {
			type = ProtocolDescriptor.Schematic.Type.ROUNDABOUT_RIGHT;
		}
				
		// The active exit is one bit from the clock position; it is not added to the available
		// exits automatically.
		activeExits = ExitToByte(nExit);
		
		// The list must be non-null and hold only HudRoundaboutExit values; otherwise the iterator
		// call or the cast throws.
		Iterator iterator = destinationsArr.iterator();
		
		while(iterator.hasNext()) {
			HudRoundaboutExit destination = ((HudRoundaboutExit)iterator.next());
			byte destinationValue = ExitToByte(destination);
			// Exits are ORed, so duplicates do no harm; exits at 12 and 3 o'clock give 0x10 | 0x04
			// = 0x14.
			availableExits |= destinationValue;
		}
		
		SchematicCommand cmd = new SchematicCommand();
		cmd.activeExits = activeExits;
		cmd.availableExits = availableExits;
		// The type constant is held as int and narrowed to byte for the command.
		cmd.type = (byte)type;
		
		m_hudManager.pushCommand(cmd);
	}

	@Override
	public void setShowIncommingMessage(
			IHUDLibController.HudIncommingMessage eMessage) {
		
		// The prefix is stored before resending, so every later distance or heading command also
		// carries it.
		this.m_currentPrefixMessage = eMessage;
		
		// for the following command type the proposals are needing to change the prefixMessage
		// ... if the currentPrefixMessage member is changed.
		
		// a new command each time: the one sent is kept in the scheduler's sent history
		if (m_lastDistanceCommand != null) {
			ManeuverDistanceCommand command = new ManeuverDistanceCommand();
			// Only distance and unit are copied from the stored command; the new prefix replaces
			// the old one.
			command.distanceToNextManeuver = m_lastDistanceCommand.distanceToNextManeuver;
			command.unit = m_lastDistanceCommand.unit;
			m_lastDistanceCommand = command;
			m_lastDistanceCommand.prefixMessage = eMessage;
			m_hudManager.pushCommand(m_lastDistanceCommand);
		}
		else if (m_lastHeadingCommand != null) {
			m_lastHeadingCommand = new HeadingCommand();
			// Rebuilt from the saved angle because the angle is set through setAngle rather than a
			// readable field.
			m_lastHeadingCommand.setAngle(m_lastHeadingAngle);
			m_lastHeadingCommand.prefixMessage	= eMessage;
			m_hudManager.pushCommand(m_lastHeadingCommand);
		}
		else {
			// With nothing stored, an empty distance command carries only the prefix; it is not
			// stored, so both stored commands stay null.
			ManeuverDistanceCommand command = new ManeuverDistanceCommand();
			command.prefixMessage = eMessage;
			m_hudManager.pushCommand(command);
		}
	}

	@Override
	public void setShowNoGpsText(boolean isGpsAvailable) {
		
		GpsSignalCommand command = new GpsSignalCommand();
		command.isGpsAvailable = isGpsAvailable;
		
		m_hudManager.pushCommand(command);
	}

	@Override
	public void setSpeedcamWarnerIconActive(boolean activeFlag) {
		
		SpeedcamWarnerCommand command = new SpeedcamWarnerCommand();
		command.activate = activeFlag;
		
		m_hudManager.pushCommand(command);
	}

	@Override
	public void setTimeOrTimeToDestination(int iHour, int iMinutes,
			boolean bInterval, boolean bTraffic, boolean bDisplRoute) {
		
		TrafficEtaCommand command = new TrafficEtaCommand();
		// The caller chooses all three flags here, while setArrivalTime and setTimeToDestination
		// fix them.
		command.timeHour = (short)iHour;
		command.timeMinutes = (short)iMinutes;
		command.isInterval = bInterval;
		command.isTrafficActive = bTraffic;
		command.showDestinationFlag = bDisplRoute;
		
		m_hudManager.pushCommand(command);		
	}

	@Override
	public void setTimeToDestination(int iHour, int iMinutes, boolean bTraffic) {
		
		TrafficEtaCommand command = new TrafficEtaCommand();
		command.timeHour = (short)iHour;
		command.timeMinutes = (short)iMinutes;
		// Always shown as a time span without the destination flag.
		command.isInterval = true;
		command.isTrafficActive = bTraffic;
		command.showDestinationFlag = false;
		
		m_hudManager.pushCommand(command);
	}

	@Override
	public void start(HudClientDeviceInfo device) {
		// The device is bound before the manager starts, and this object is registered before
		// start so that results of the first commands reach onHUDCommandStatus.
		m_hardwareInterface.setDevice(device);

		m_hudManager.addCommandListener(this);
		m_hudManager.start(m_hardwareInterface, this);
	}

	@Override
	public void startAnimationOfType(HudAnimationTypes type) {
		
		PlayAnimationCommand.HudAnimations requestedAnimation;		
		
		switch (type) {
			case HUD_ANIMATION_BLINKING:
				requestedAnimation = PlayAnimationCommand.HudAnimations.BLINKING;
				break;
			case HUD_ANIMATION_CYCLING:
				requestedAnimation = PlayAnimationCommand.HudAnimations.CYCLING;
				break;
			case HUD_ANIMATION_CYCLING_ONLY:
				requestedAnimation = PlayAnimationCommand.HudAnimations.CYCLING_ONLY;
				break;
			case HUD_ANIMATION_DEMO:
				requestedAnimation = PlayAnimationCommand.HudAnimations.DEMO;
				break;
			case HUD_ANIMATION_OK:
				// OK maps to CONNECTED and TEST to DE_ME_TEST; an unmatched type stops the current
				// animation.
				requestedAnimation = PlayAnimationCommand.HudAnimations.CONNECTED;
				break;
			case HUD_ANIMATION_CONNECTION:
				requestedAnimation = PlayAnimationCommand.HudAnimations.CONNECTION;
				break;
			case HUD_ANIMATION_STOP:
				requestedAnimation = PlayAnimationCommand.HudAnimations.STOP_PLAYING;
				break;
            case HUD_ANIMATION_BOOTING:
                requestedAnimation = PlayAnimationCommand.HudAnimations.BOOTING;
                break;
            case HUD_ANIMATION_TEST:
                requestedAnimation = PlayAnimationCommand.HudAnimations.DE_ME_TEST;
                break;
			default:
				requestedAnimation = PlayAnimationCommand.HudAnimations.STOP_PLAYING;
				break;		
		}
		
		PlayAnimationCommand command = new PlayAnimationCommand(requestedAnimation);
		
		m_hudManager.pushCommand(command);		
	}

	@Override
	public void startFirmwareUpdate(String firmwareImagePath, String backupFirmwareImagePath) {

		// The manager is stopped before updateFirmware takes over the hardware interface; this
		// controller is passed to it, and its hardwareStatus turns firmware-update events into
		// handler callbacks.
		m_hudManager.stop();
		
		m_hudManager.updateFirmware(m_hardwareInterface, this, firmwareImagePath, backupFirmwareImagePath);
	}

	@Override
	public void stop() {
	    
		m_hudManager.stop();
	}

	@Override
	public void stopAnimation() {
		
		// Has the same effect as startAnimationOfType with HUD_ANIMATION_STOP.
		PlayAnimationCommand command = new PlayAnimationCommand(PlayAnimationCommand.HudAnimations.STOP_PLAYING);
		m_hudManager.pushCommand(command);
	}

	@Override
	public void updateDeviceInfo(HudClientDeviceInfo deviceInfo) {
		
		Iterator iter;
		HudClientDeviceInfo pairedDevice;
		
		// Nothing to update before the first device was reported.
		if (m_devices == null) {
			return;
		}
		// Matching is by unique address; the new info replaces the first match and moves to the
		// end of the list. With no match the list is left unchanged and the device is not added.
		iter = m_devices.iterator();
		
		while (iter.hasNext()) {
			
			pairedDevice = (HudClientDeviceInfo)iter.next();			
			if (pairedDevice.getUniqueAddress().equals(deviceInfo.getUniqueAddress())) {
				m_devices.remove(pairedDevice);
				m_devices.add(deviceInfo);
				// Leaving the loop right after changing the list is required, because the
				// ArrayList iterator would throw ConcurrentModificationException on the next call
				// to next().
				break;
			}			
		}	
		
	}

	
	// bit values of the exits in the schematic arrow diagram
    private byte HudSchematicExitOrigin     = 0x01;
    
	/**
	 * Each exit is a separate bit, so exits can be combined with OR. Sharp left needs the cast
	 * because 0x80 is beyond the byte range; it is stored as -128.
	 */
	private byte HudSchematicExitSharpRight	= 0x02;
	private byte HudSchematicExitRight		= 0x04;
	private byte HudSchematicExitSoftRight	= 0x08;
	private byte HudSchematicExitStraightAhead = 0x10;
	private byte HudSchematicExitSoftLeft	= 0x20;
	private byte HudSchematicExitLeft		= 0x40;
	private byte HudSchematicExitSharpLeft	= (byte)0x80;
	
	/**
	 * Maps clock positions to exit bits, with 12 as straight ahead and 6 as the origin road.
	 * Unmatched exits return 0, which adds nothing when ORed into available exits.
	 */
	private byte ExitToByte(HudRoundaboutExit exit) {
		
		byte exitBits = 0;		
		
		switch(exit){
			case HUD_ROUNDABOUT_EXIT_12_OCLOCK:
				exitBits = HudSchematicExitStraightAhead;
				break;
			case HUD_ROUNDABOUT_EXIT_1_30_OCLOCK:
				exitBits = HudSchematicExitSoftRight;
				break;
			case HUD_ROUNDABOUT_EXIT_3_OCLOCK:
				exitBits = HudSchematicExitRight;
				break;
			case HUD_ROUNDABOUT_EXIT_4_30_OCLOCK:
				exitBits = HudSchematicExitSharpRight;
				break;
			case HUD_ROUNDABOUT_EXIT_6_OCLOCK:
				exitBits = HudSchematicExitOrigin;
				break;
			case HUD_ROUNDABOUT_EXIT_7_30_OCLOCK:
				exitBits = HudSchematicExitSharpLeft;
				break;
			case HUD_ROUNDABOUT_EXIT_9_OCLOCK:
				exitBits = HudSchematicExitLeft;
				break;
			case HUD_ROUNDABOUT_EXIT_10_30_OCLOCK:
				exitBits = HudSchematicExitSoftLeft;
				break;
			default:
				break;				
		}
		
		return exitBits;
	}
}
