/*
 * Builds a 9-byte frame for the HUD's time slot, showing either an ETA or traffic information.
 * serialize appends, in order: the command id, the traffic flag, hour tens and units, a colon
 * flag, minute tens and units, then the interval flag and the destination flag. Both time fields
 * default to 100, which marks them invalid and blanks the digits. shouldBeIgnored compares against
 * the previous command with the same unique id, to drop frames that would not change the display.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

/**
 * Command to set ETA or traffic information to HUD display.
 * Received responses:
 *    - No responses from the HUD device 
 */
class TrafficEtaCommand implements IHudCommand
{		
	private final byte   commandId;
    private final int    bufferSize;    
	
    // --------------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------------
	
	TrafficEtaCommand () 
	{
		this.commandId = ProtocolDescriptor.HudIopCommandIds.TrafficETA;
		// Must equal the nine appends done in serialize.
		this.bufferSize = 9;
	}

	// --------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------
		
    protected boolean isTrafficActive = false;
    /**
     * A value of 100 or more is treated as invalid and blanks both digits.
     */
    protected static final short invalidHourLimit = 100;
    protected static final short invalidMinutesLimit = 100;
    protected short timeHour = invalidHourLimit;
    protected short timeMinutes = invalidMinutesLimit;
    protected boolean showDestinationFlag = false;
    protected boolean isInterval = false;

    // --------------------------------------------------------
    // IHudCommand Interface Implementation
    // --------------------------------------------------------
    
    public int getExtId( )
    {    		    	
    	return ProtocolDescriptor.FrameLayout.EXT_ID;
    }
    
    public int getBufferSize( ) 
    { 
    	return bufferSize;
    }
    
    public int getUniqueId( )
    {    		
    	return HudConstants.CommandUniqueIds.TrafficETA;
    }
    
    public ByteBuffer serialize( IPackageSerializer serializer ) 
    { 
	    serializer.startCommand( this );
		
	    serializer.append(commandId);
	    
	    serializer.append(isTrafficActive);
		
	    if( timeHour < invalidHourLimit )
		{
		    // A zero tens digit is sent as byte 0, which leaves it blank, while zero in any other
		    // digit is sent as NumericValues.ZERO; for example, 9:05 gives 0, 9, then ZERO, 5.
		    serializer.append(timeHour / 10 == 0 ? (byte)0 : (byte) (timeHour / 10));
			serializer.append(timeHour % 10 == 0 ? ProtocolDescriptor.NumericValues.ZERO : (byte) (timeHour % 10));
			// Colon flag; it is sent only when the hour is valid.
			serializer.append(true);
		}
		else
		{
			// An invalid hour blanks both hour digits and the colon.
			serializer.append((byte)0x0);
			serializer.append((byte)0x0);
			serializer.append((byte)0x0);
		}
		if( timeMinutes < invalidMinutesLimit )
		{
		    // Unlike the hour, the minute tens digit is never blank, so 7 minutes is shown as
		    // ZERO, 7.
		    serializer.append(timeMinutes / 10 == 0 ? ProtocolDescriptor.NumericValues.ZERO : (byte) (timeMinutes / 10));
			serializer.append(timeMinutes % 10 == 0 ? ProtocolDescriptor.NumericValues.ZERO : (byte) (timeMinutes % 10));
		} 
		else
		{
			serializer.append((byte)0x0);
			serializer.append((byte)0x0);
		}
		serializer.append(isInterval);
		serializer.append(showDestinationFlag);
    				
		return serializer.finishCommand();
	}
		
    public boolean shouldBeIgnored( IHudCommand previousCommand )
    {    	    	
    	boolean bShouldIgnore = false;
    	// the default behavior is to block the current command when the previous command
    	// has the same unique id as the current one...
    	if( previousCommand.getUniqueId() == getUniqueId() ) 
		{
    		// ...but if both show ETA or both show active traffic, only a changed time is sent
			if( (showDestinationFlag && ((TrafficEtaCommand)previousCommand).showDestinationFlag) || 
				(isTrafficActive && ((TrafficEtaCommand)previousCommand).isTrafficActive) ) 
			{
				// The cast is valid because matching unique ids come only from this class. When
				// both frames are ETA, or both are active traffic, the frame is dropped only if
				// the hour and minutes are unchanged.
				bShouldIgnore = ( timeHour == ((TrafficEtaCommand)previousCommand).timeHour && 
						          timeMinutes == ((TrafficEtaCommand)previousCommand).timeMinutes ); 
			}
			else if (showDestinationFlag && ((TrafficEtaCommand)previousCommand).isTrafficActive) 
			{
				// An ETA frame that follows an active-traffic frame is always dropped; every other
				// mix is sent.
				bShouldIgnore = true;
			}	
		}
    	
    	return bShouldIgnore;
    }
    
    @Override
    public String toString()
    {
    	String sReturn = "";
    	if( showDestinationFlag ) 
    	{
    		sReturn += "[ETA]";
    	} else 
    	{
    		sReturn += "[Traffic]" + ((isTrafficActive) ? "[activate]" : "[deactivate]");
    	}
    	sReturn += "[" + timeHour + ":" + timeMinutes + "]"; 	
    	return sReturn;
    }
	
}
