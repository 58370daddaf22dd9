package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

/**
 * Command to toggle the device shipout feature.
 * Received responses:
 *    - No responses from the HUD device 
 */
class ToggleShipoutDeviceCommand implements IHudCommand
{	
	// --------------------------------------------------------
	// FIELDS
	// --------------------------------------------------------			
		
	private boolean m_bEnable = false;
    
	// --------------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------------
	
	public ToggleShipoutDeviceCommand() 
	{
		
	} 
	
	/** Constructor - set auto shipout to enable/disable */
	public ToggleShipoutDeviceCommand( Boolean bEnabled )
	{
		// Unboxing into the boolean field makes a null argument throw NullPointerException here,
		// at construction.
		m_bEnable = bEnabled;
	}
			       
    // --------------------------------------------------------
    // IHudCommand Interface Implementation
    // --------------------------------------------------------
    
    public int getExtId( )
    {    			    	
    	return ProtocolDescriptor.TypicalGarminIop.EXT_ID;
    }
    
    public int getBufferSize( ) 
    { 
    	return 8;
    }
    
    public int getUniqueId( )
    {    		
    	return HudConstants.CommandUniqueIds.HudSpecialToggleShipoutDevice;
    }
    
    public ByteBuffer serialize( IPackageSerializer serializer ) 
    {
    	serializer.startCommand( this );        
  	
    	// Four command bytes, one flag byte and three zero bytes fill the 8 bytes that
    	// getBufferSize reports.
    	ByteBuffer outBytesBuf = ByteBuffer.allocate(8);
	    
	    // Byte 1,2,3,4: hud command for toggling device shipout
	    byte[] hudCommand = new byte[4];
	    // The other three command bytes keep Java's zero initialisation.
	    hudCommand[0] = (byte)0xD;
	    
	    outBytesBuf.put(hudCommand, 0, 4);
	 
	    // Byte 5: 0x0 or 0x1 (1 means shipout enable, 0 means disable)
	    outBytesBuf.put((byte)(m_bEnable ? 0x1 : 0x0));
	    
	    // bytes 6..8: fill space
	    byte[] space = new byte[3];
	    outBytesBuf.put(space, 0, 3);
	    
	    serializer.setBytes(0, outBytesBuf);
  	        	    
    	return serializer.finishCommand(); 
    }
        
    public boolean shouldBeIgnored( IHudCommand previousCommand )
    {    	    	
    	// No deduplication: every shipout command is sent, even a repeat.
    	return false;
    }
}
