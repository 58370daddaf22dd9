package com.garmin.android.hud.library;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Set Brightness command.
 * Received responses:
 *    - No responses from the HUD device 
 */
class SetBrightnessCommand implements IHudCommand
{	
	// --------------------------------------------------------
	// FIELDS
	// --------------------------------------------------------
			
	/**
	 * Higher value means brighter HUD display.
	 */
	private int brightnessPercent = 0;		
	/**
	 * forceSend starts true, so shouldBeIgnored returns false before any comparison and every
	 * brightness command is sent until the flag is cleared.
	 */
	protected boolean forceSend = true;
    
	// --------------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------------
	
	/** Constructor - set AUTO brightness */
	public SetBrightnessCommand()
	{
		this.brightnessPercent = 0;
	} 
	
	/** Constructor - set manual brightness */
	public SetBrightnessCommand(int iBrightPercent)
	{
		// Goes through setValue, so 0 or a negative value becomes 1; only the no-argument
		// constructor or setAuto selects auto mode.
		setValue(iBrightPercent);	
	} 
	
	/** Constructor - set manual brightness */
	public SetBrightnessCommand(float fBrightPercent)
	{
		// The cast truncates toward zero before clamping: 0.9f becomes 0 and then 1, 100.7f
		// becomes 100.
		setValue((int)fBrightPercent);
	}
	
	
	// --------------------------------------------------------
	// PUBLIC CONSTANTS
	// --------------------------------------------------------

	protected static final int AUTO_VALUE = 0;
	
	
	// --------------------------------------------------------
	// PUBLIC METHODS
	// --------------------------------------------------------																
				
	/** 
	 * Checks if 'auto brightness' mode is set.
	 * 
	 * @return returns true, if auto brightness mode is set.
	 */
	public boolean isAuto()
	{
		return (brightnessPercent == AUTO_VALUE);
	}
	
	public void setAuto()
	{
		this.brightnessPercent = AUTO_VALUE;
	}
	
	/**
	 * Clamps into 1..100 so a manual value can never equal AUTO_VALUE: -5 becomes 1, 150 becomes
	 * 100.
	 */
	public void setValue(int iBrightPercent)
	{
		// "0" means 'auto' - is reserved for auto brightness command
		if( iBrightPercent <= 0 )
		{
			iBrightPercent = ProtocolDescriptor.TypicalGarminIop.SET_BRIGHTNESS_MIN_VALUE;
		}
		else if( iBrightPercent > ProtocolDescriptor.TypicalGarminIop.SET_BRIGHTNESS_MAX_VALUE )
		{
			iBrightPercent = ProtocolDescriptor.TypicalGarminIop.SET_BRIGHTNESS_MAX_VALUE;
		}
		
		this.brightnessPercent = iBrightPercent;
	}
       
    // --------------------------------------------------------
    // IHudCommand Interface Implementation
    // --------------------------------------------------------
    
    public int getExtId( )
    {    		
    	// in case of 'auto brightness' we'll have to use a different command code
    	return isAuto() ? ProtocolDescriptor.TypicalGarminIop.EXT_ID : ProtocolDescriptor.TypicalGarminIop.SET_BRIGHTNESS_EXT_ID;
    }
    
    /**
     * Must match the bytes serialize writes for the same mode.
     */
    public int getBufferSize( ) 
    { 
    	// auto mode:   bytes [0..3] - auto brightness marker, bytes [4..7] - zero value
    	// manual mode: bytes [0..1] - brightness value
    	return isAuto() ? 8 : 2;
    }
    
    public int getUniqueId( )
    {    		
    	return HudConstants.CommandUniqueIds.HudSpecialSetBrightness;
    }
    
    public ByteBuffer serialize( IPackageSerializer serializer ) 
    {    	    	
    	// the buffer size depends on the mode:
    	// auto mode uses command id 5462 with an 8 byte buffer,
    	// manual mode uses command id 15 with a 2 byte buffer holding the brightness value (1 to 100).
    	    	    
    	// put current instance in tracing context
    	serializer.startCommand(this);
    	
    	if( isAuto() ) 
    	{    		
	    	// ---------------------------------------------------------        
	    	// AUTO mode command:
    		// the first value (0x2) indicates "this is a brightness command" using AUTO mode.
    		
    		// bytes 0 ... 3 of Auto Mode Command
    		ByteBuffer byteBufferB1 = ByteBuffer.allocate(4);
    		byteBufferB1.putInt(ProtocolDescriptor.TypicalGarminIop.SET_LUMINANCE_LOOP_DATA);
            byteBufferB1.rewind();    		
	    	ByteBuffer oByteBufB1 = ByteBuffer.allocate(4);
	    	// Reading the big-endian bytes with little-endian order and writing them back
	    	// big-endian reverses them, so 2 goes out as 02 00 00 00.
	    	oByteBufB1.putInt(byteBufferB1.order(ByteOrder.LITTLE_ENDIAN).getInt());
	    	serializer.setBytes(0, oByteBufB1);
	    		    	
	    	// bytes 4 ... 7 of Auto Mode Command
    		ByteBuffer byteBufferB4 = ByteBuffer.allocate(4);
	    	byteBufferB4.putInt(AUTO_VALUE);
	    	byteBufferB4.rewind();    		
	    	ByteBuffer oByteBufB4 = ByteBuffer.allocate(4);
	    	oByteBufB4.putInt(byteBufferB4.order(ByteOrder.LITTLE_ENDIAN).getInt());    	    
	    	serializer.setBytes(4, oByteBufB4);
    	}
    	else
    	{
    		// ---------------------------------------------------------        	    		
	    	// MANUAL mode command:
    		// bytes 0 ... 1 of Manual Mode Command: brightness value, little endian
    		ByteBuffer byteBufferB1 = ByteBuffer.allocate(2);
    		byteBufferB1.putShort((short)brightnessPercent);
            byteBufferB1.rewind();    		    		
	    	ByteBuffer oByteBufB1 = ByteBuffer.allocate(2);
	    	// Same reversal for two bytes: a brightness of 75 (0x004B) goes out as 4B 00.
	    	oByteBufB1.putShort(byteBufferB1.order(ByteOrder.LITTLE_ENDIAN).getShort());
	    	serializer.setBytes(0, oByteBufB1);			
    	}
    	    	
    	return serializer.finishCommand();
    }
        
    public boolean shouldBeIgnored( IHudCommand previousCommand )
    {    	    	
    	// if 'forceSend' flag is set, we don't care about the previous command.
	 	if( forceSend )
		{
		    return false;
		}
	    	
    	// the default behavior is to block the current command when the previous command
    	// has the same unique id as the current one...
    	if( previousCommand.getUniqueId() != getUniqueId() )
		{
		    return false;
		}
		    
		// ...and the same brightness value or both are in 'auto brightness mode'.
	    return ( brightnessPercent == ((SetBrightnessCommand)previousCommand).brightnessPercent ) ||
	    	   ( isAuto() && ((SetBrightnessCommand)previousCommand).isAuto() );
    }
    
    @Override
    public String toString()
    {  
    	return 
    		"[BrightnessCommand] : " +
    		(isAuto() ? "Auto" : ("Brightness[" + brightnessPercent + "]")) +
    		"; " +	
		    "Force[" + forceSend + "]";
	}  
}
