package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

/**
 * Command holding information for current speed and speedlimit.
 * Received responses:
 *    - No responses from the HUD device 
 */
class SpeedInfoCommand implements IHudCommand
{
	private final byte   commandId;
    private final int    bufferSize;    
	
    // --------------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------------
	
	SpeedInfoCommand () 
	{
		this.commandId = ProtocolDescriptor.HudIopCommandIds.SpeedSpeedwarner;
		this.bufferSize = 10;
	}

	// --------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------
	
    
    protected static final short invalidSpeedValue = 1000; 
    /**
     * 200 also bounds the speed: only a speed below 200 is drawn in slots 5..7.
     */
    protected static final short invalidSpeedLimitValue = 200;
    
    protected short speed = invalidSpeedValue;
    protected short speedLimit = invalidSpeedLimitValue;
    protected boolean showSpeedWarnerIcon = false;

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
    	return HudConstants.CommandUniqueIds.SpeedSpeedwarner;
    }
    
    
    public ByteBuffer serialize( IPackageSerializer serializer ) 
    { 
	    serializer.startCommand( this );
		
	    serializer.append(commandId);
		
	    short currentSpeed = speed;
	    short currentSpeedLimit = speedLimit;
		boolean bSpeed = true;
		
		// speed is drawn in the first digits only if it is below 200 and there is no valid speed limit.
		if (speed < invalidSpeedLimitValue && (speedLimit == 0 || speedLimit >= invalidSpeedLimitValue)) 
		{
			bSpeed = true;
		} 
		else 
		{
			bSpeed = false;
		}
		
		boolean bSpeedCamWarning = false;
		if (showSpeedWarnerIcon && speedLimit > 0 && speedLimit < invalidSpeedLimitValue) 
		{
			bSpeedCamWarning = true;
		} 
		else 
		{
			bSpeedCamWarning = false;
		}
		
		boolean bInvalidValue = false;
		if( speed >= invalidSpeedValue && speedLimit >= invalidSpeedLimitValue )
		{
			bInvalidValue = true;
		} 
		
		// Index 9 is 0x00 only when speed is at least 1000 and the limit at least 200, that is,
		// both unset.
		serializer.setValue(9, (bInvalidValue ? (byte)0x00 : (byte)0xff));//flag if speed value/speedLimit are valid
		// The warner icon needs a limit from 1 to 199, whatever showSpeedWarnerIcon says.
		serializer.setValue(8, (bSpeedCamWarning ? (byte)0xff : (byte)0x00));//icon for speedwarner

		// Slots 5..7 hold the speed limit, or the speed when no valid limit is set. Slots 1..3
		// hold the speed after the toggle at index 4. The ones digit sits at the highest index.
		int iStopIdx = 0;
		int iStartIdx = 7;
		short remainder = 0;
		int counter = 0;
		
		//start from behind
		for( int i = iStartIdx; i > iStopIdx; --i )
		{
			// Index 4 is reached after slots 7..5 and before 3..1, so toggling bSpeed here decides
			// whether the speed is drawn in 3..1. An exact sentinel skips the toggle.
			if( i == 4 )
			{
				// special symbol if speed or speed limit not valid
				if( speed == invalidSpeedValue || speedLimit == invalidSpeedLimitValue )
				{
					serializer.setValue(4, (byte)0); 	
					continue;
				}
				// switch over speed / speed limit
				bSpeed = (bSpeed == false);
				if( speedLimit > 0 ) 
				{
					// if speed limit is greater zero we should show it
					// add speed circle around
					serializer.setBytes(4, 1, (byte)255);//special symbol
					continue;
				} else if( speed < invalidSpeedLimitValue  ) 
				{
					// if speed limit is not greater zero and speed is below 200 we have to show something.
					// we show speed 
					// add speed circle around
					serializer.setBytes(4, 1, (byte)0x00);//special symbol
					continue;
				} else  
				{ 
					// draw brakets around
					serializer.setBytes(4, 4, (byte)0x00);//special symbol
					continue;
				}
			}

			if( speedLimit > 0 && speedLimit < invalidSpeedLimitValue && i > 3 )
			{
				// Digit bytes: 0 is blank, 10 draws a zero, 1..9 draw themselves. A limit of 50
				// gives 10, 5, 0 in slots 7, 6, 5.
				remainder = (short) (currentSpeedLimit % 10);//modulo
				currentSpeedLimit = (short) (currentSpeedLimit / 10);
				
				if( remainder == 0 && currentSpeedLimit == 0 )
				{
					//valid blank since number not over yet, responsible for: 003
					serializer.setValue(i, (byte)0x00);
					continue;
				}
				
				if( remainder == 0 )
				{	
					//blank within number where there is a zero: responsible for: 010 or for the 3 in 123
					serializer.setValue(i, ProtocolDescriptor.NumericValues.ZERO);
				}
				else
				{
					serializer.setValue(i, (byte)remainder);
				}
			}
			else if (bSpeed)
			{	
				if( speed < invalidSpeedValue )
				{
					remainder = (short) (currentSpeed % 10);
					currentSpeed = (short) (currentSpeed / 10); //modulo
					
					// a speed of 0 still shows its single zero digit
					if((remainder != 0 || currentSpeed != 0) || (counter == 0 && speed == 0))
					{ 	
						//blank within number where there is a zero: responsible for: 010 or for the 3 in 123
						if( remainder == 0 )
						{
							serializer.setValue(i, ProtocolDescriptor.NumericValues.ZERO);
						}
						else
						{
							serializer.setValue(i, (byte)remainder);
						}
					}
					else
					{
						//valid blank since number is over already responsible for: 003, this may mess up cause speed and speedLimit not aligned accordingly
						serializer.setValue(i, (byte)0x00);
					}
				}
				else
				{	
					//valid blank since number is over already responsible for: 003, this may mess up cause speed and speedLimit not aligned accordingly
					serializer.setValue(i, (byte)0x00);
				}
				counter++;
			}
			else
			{
				// valid blank since we use max 3 speed limit
				serializer.setValue(i, (byte)0x00);
			}
		}
		
		
		return serializer.finishCommand();									
	}
		
    public boolean shouldBeIgnored( IHudCommand previousCommand )
    {    	    	
    	// the default behavior is to block the current command when the previous command
    	// has the same unique id as the current one...
    	if( previousCommand.getUniqueId() != getUniqueId() )
		{
		    return false;
		}
		    
		// ... so if previous command has the same unique id,
		// then verify, if we really don't need to send the current command:
		return speed == ((SpeedInfoCommand)previousCommand).speed && 
			   speedLimit == ((SpeedInfoCommand)previousCommand).speedLimit &&
		       showSpeedWarnerIcon == ((SpeedInfoCommand)previousCommand).showSpeedWarnerIcon;
    }
    
    @Override
    public String toString()
    {
    	return "[Speed Info]" +
    		   "[" + speed + "]" +
    		   "[" + speedLimit + "]" +
    		   "[" + (showSpeedWarnerIcon ? "active warner" : "warner inactive") + "]";
    }
	
}
