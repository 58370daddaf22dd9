/*
 * Encodes distance to the next maneuver. After the command id come five display positions holding
 * digits and a decimal-dot marker, then a unit byte. When prefixMessage is set, position 1 is
 * replaced by a message code. shouldBeIgnored treats a command with equal distance, unit and
 * prefix as a duplicate.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

class ManeuverDistanceCommand implements IHudCommand {
	private final byte commandId = ProtocolDescriptor.HudIopCommandIds.DistanceToNextManeuver;
	private final int bufferSize = 7;

	/**
	 * Negative, so a fresh command serializes the blanked display.
	 */
	protected float distanceToNextManeuver = -1.1f;
	protected byte unit = 0;
	protected IHUDLibController.HudIncommingMessage prefixMessage = IHUDLibController.HudIncommingMessage.HUD_MESSAGE_NONE;

	@Override
	public int getExtId() {
		return ProtocolDescriptor.FrameLayout.EXT_ID;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public ByteBuffer serialize(IPackageSerializer serializer) {

		serializer.startCommand(this);

		serializer.append(commandId);
		
		// Blank display: positions 1..5 are zeroed, and 16 goes to position 6; no unit byte is
		// appended in this branch.
		if (distanceToNextManeuver < 0) {
			serializer.setValue(6, (byte)16);

			for (int i = 1; i < 6; i++) {
				serializer.setValue(i, (byte)0);
			}
		} else {
			int iDot1DigiInt = (int)distanceToNextManeuver;
			// A fraction under 0.1 counts as whole, so 12.05 shows as 12. At 0, or from 1000 up,
			// no decimal is sent. Tested on the tenths sent, as 2.1 is stored just below 2.1.
			boolean bIsFloat = (int) (distanceToNextManeuver * 10.0F) % 10 != 0;
			
			// Tenths are sent only for distances strictly between 0 and 1000; e.g. 12.5 becomes
			// 125 with the dot marker.
			if (distanceToNextManeuver < 1000.0 && distanceToNextManeuver > 0.0) {
				if (bIsFloat) {
					iDot1DigiInt = (int) (distanceToNextManeuver * 10.0F);
				}
			} else {
				bIsFloat = false;
			}
			
			// positions 5..1 hold the digits from right to left, position 4 the decimal dot
			for (int i = 5; i > 0; i--) {
				if (4 == i) {
					serializer.setValue(i, (byte)(bIsFloat ? 255 : 0));	
				} else {
					 
					// A zero digit shows as NumericValues.ZERO only if higher digits remain, or if
					// it is the units digit before the dot; otherwise it is blanked as 0. For 0.5:
					// position 5 = 5, 4 = dot, 3 = ZERO, and 2 and 1 are blank.
					int iPrintTime = (iDot1DigiInt % 10);
					iDot1DigiInt /= 10;
					
					serializer.setValue(i,
							 iPrintTime == 0 && (iDot1DigiInt != 0 || (bIsFloat && i == 3))
								? ProtocolDescriptor.NumericValues.ZERO
								: iPrintTime != 0
									? (byte)iPrintTime
									: (byte)0
							);
					
					
				}
			}
			
			// Appended only for non-negative distances.
			serializer.append(unit);
		}

		
		// Runs after the digits are written, so the message code replaces whatever digit position
		// 1 held.
		if (prefixMessage != IHUDLibController.HudIncommingMessage.HUD_MESSAGE_NONE) {
			switch (prefixMessage) {
			case HUD_MESSAGE_INCOMMING_CALL:
				serializer.setValue(1, (byte)67);
				break;
			case HUD_MESSAGE_INCOMMING_KAKAO:
				serializer.setValue(1, (byte)75);
				break;
			case HUD_MESSAGE_INCOMMING_MESSAGE:
				serializer.setValue(1, (byte)77);
				break;
			default:
				break;
			}
		}

		return serializer.finishCommand();
	}

	@Override
	public boolean shouldBeIgnored(IHudCommand previousCommand) {
		boolean result = false;
		if (previousCommand.getUniqueId() == getUniqueId()) {
			// Compares the float exactly. A command sharing the unique id but of another class is
			// never a duplicate.
			result = (ManeuverDistanceCommand.class.isInstance(previousCommand)
					? distanceToNextManeuver == ((ManeuverDistanceCommand) previousCommand).distanceToNextManeuver
					&& unit == ((ManeuverDistanceCommand) previousCommand).unit
					&& prefixMessage == ((ManeuverDistanceCommand) previousCommand).prefixMessage
					: false);
		}
		return result;
	}

	@Override
	public int getUniqueId() {
		return HudConstants.CommandUniqueIds.DistanceToNextManeuver;
	}
	
	@Override
	public String toString() {
		return "[Maneuver Distance]["+distanceToNextManeuver+" "+unit+"]";
	}


}
