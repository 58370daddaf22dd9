/*
 * Builds a seven-byte HUD frame that carries a heading as one or two direction letters, plus an
 * optional marker for an incoming notification. setAngle turns an angle into the two letter
 * fields. serialize then writes those fields through the IPackageSerializer between startCommand
 * and finishCommand. shouldBeIgnored compares the letters and prefixMessage with another command
 * that has the same unique id, and toString renders the letters as text.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

/**
 * An instance of this class is used as HUD command to send a heading to HUD.
 *
 */
class HeadingCommand implements IHudCommand {
    
    private final byte commandId = ProtocolDescriptor.HudIopCommandIds.DistanceToNextManeuver;
    /**
     * Seven bytes in all: command id at index 0, status at 1, the two letters at 2 and 3, and
     * padding at 4 to 6 (1 + 1 + 2 + 3 = 7).
     */
    private final int bufferSize = 7;
    /**
     * When this is not HUD_MESSAGE_NONE, serialize writes a marker letter over the status slot.
     */
    protected IHUDLibController.HudIncommingMessage prefixMessage = IHUDLibController.HudIncommingMessage.HUD_MESSAGE_NONE;

    /**
     * Zero when the heading has a single letter; toString then adds nothing for it.
     */
    private byte firstDirectionLetter;

    private byte secondDirectionLetter;

    HeadingCommand() {

    }

    /**
     * Return the command byte buffer size
     * 
     * @return int
     */
    @Override
    public int getBufferSize() {
        return this.bufferSize;
    }

    @Override
    public int getExtId() {
        return ProtocolDescriptor.FrameLayout.EXT_ID;
    }

    @Override
    public int getUniqueId() {
        return HudConstants.CommandUniqueIds.DistanceToNextManeuver;
    }

    @Override
    public ByteBuffer serialize(IPackageSerializer serializer) {
        serializer.startCommand(this);

        // Command id (3)
        serializer.append(commandId);
        // status = 0
        serializer.setBytes(1, 1, (byte) 0);
        // First direction letter ('N', 'S') or 0
        serializer.setBytes(2, 1, this.firstDirectionLetter);
        // Second direction letter ('N', 'E', 'S', 'W')
        serializer.setBytes(3, 1, this.secondDirectionLetter);
        // 3 padding bytes set to 0
        serializer.setBytes(4, 3, (byte) 0);
        // setValue is passed index 1, the same index that setBytes used for the status byte above;
        // any other enum value leaves that zero in place.
        if (prefixMessage != IHUDLibController.HudIncommingMessage.HUD_MESSAGE_NONE ) {
			switch (prefixMessage) {
			case HUD_MESSAGE_INCOMMING_MESSAGE:
				serializer.setValue(1, (byte)0x4D); // Set to 'M'
				break;
                case HUD_MESSAGE_INCOMMING_CALL:
                    serializer.setValue(1, (byte)0x43); // Set to 'C'
                    break;
			case HUD_MESSAGE_INCOMMING_KAKAO:
				serializer.setValue(1, (byte)0x4B); // Set to 'K'
				break;
			default:
				break;
			}
        }
        
        return serializer.finishCommand();
    }

    /**
     * The angle is first brought into [0, 360): for example, -45 % 360 gives -45, plus 360 gives
     * 315, which falls in (292.5, 337.5] and yields "SE". Here 90 maps to "N", 180 to "W" and 270
     * to "S". Anything not caught by a band, such as (337.5, 360), [0, 22.5] or a NaN from an
     * infinite input, drops to the final else and yields "E".
     */
    protected void setAngle(float angle) {
        float tempAngle = angle % 360f;
        if (tempAngle < 0)
        	tempAngle = 360f + tempAngle;
        
        if (tempAngle > 67.5 && tempAngle <= 112.5) {
            this.firstDirectionLetter = 0;
            this.secondDirectionLetter = (byte) 'N';
        } else if (tempAngle > 112.5 && tempAngle <= 157.5) {
            this.firstDirectionLetter = (byte) 'N';
            this.secondDirectionLetter = (byte) 'W';
        } else if (tempAngle > 157.5 && tempAngle <= 202.5) {
            this.firstDirectionLetter = 0;
            this.secondDirectionLetter = (byte) 'W';
        } else if (tempAngle > 202.5 && tempAngle <= 247.5) {
            this.firstDirectionLetter = (byte) 'S';
            this.secondDirectionLetter = (byte) 'W';
        } else if (tempAngle > 247.5 && tempAngle <= 292.5) {
            this.firstDirectionLetter = 0;
            this.secondDirectionLetter = (byte) 'S';
        } else if (tempAngle > 292.5 && tempAngle <= 337.5) {
            this.firstDirectionLetter = (byte) 'S';
            this.secondDirectionLetter = (byte) 'E';
        } else if (tempAngle > 22.5 && tempAngle <= 67.5) {
            this.firstDirectionLetter = (byte) 'N';
            this.secondDirectionLetter = (byte) 'E';
        } else {
            this.firstDirectionLetter = 0;
            this.secondDirectionLetter = (byte) 'E';
        }
    }

	@Override
	public boolean shouldBeIgnored(IHudCommand obj) {
        // A command with a different unique id is never a duplicate, and that test runs before any
        // cast.
        if (obj.getUniqueId() != this.getUniqueId())
            return false;

        // isInstance is checked first, so a different class that shares the unique id returns
        // false instead of throwing on the cast.
        if ((HeadingCommand.class.isInstance(obj)) 
				&& (firstDirectionLetter == ((HeadingCommand) obj).firstDirectionLetter) 
				&& (secondDirectionLetter == ((HeadingCommand) obj).secondDirectionLetter )
				&& (prefixMessage == ((HeadingCommand) obj).prefixMessage )) {
            return true;
        } else {
            return false;
        }
	}
	
    @Override
    public String toString() {
        // For example, letters 'N' and 'W' give "[Heading][NW]", and letters 0 and 'E' give
        // "[Heading][E]".
        String direction = "";

        switch (this.firstDirectionLetter) {
            case (byte) 'N':
                direction += "N";
                break;

            case (byte) 'S':
                direction += "S";
                break;

            default:
                break;
        }

        switch (this.secondDirectionLetter) {
            case (byte) 'N':
                direction += "N";
                break;

            case (byte) 'E':
                direction += "E";
                break;

            case (byte) 'S':
                direction += "S";
                break;

            case (byte) 'W':
                direction += "W";
                break;

            default:
                break;
        }

        return "[Heading][" + direction + "]";
    }

}
