package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

/**
 * Command to toggle auto-clear.
 * Received responses:
 *    - No responses from the HUD device 
 */
class ToggleAutoclearCommand implements IHudCommand
{	
	// --------------------------------------------------------
	// FIELDS
	// --------------------------------------------------------			
		
	private Boolean m_bEnable = false;
    
	// --------------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------------
	
	public ToggleAutoclearCommand() 
	{
		
	} 
	
	/** Constructor - set auto-clear to enable/disable */
	public ToggleAutoclearCommand( Boolean bEnabled )
	{
		// A null argument is stored as is; serialize then throws NullPointerException when
		// unboxing it.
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
    	return HudConstants.CommandUniqueIds.HudSpecialToggleAutoclean;
    }
    
    public ByteBuffer serialize( IPackageSerializer serializer ) 
    {
    	serializer.startCommand( this );        
  	
    	// 8 bytes: four command bytes, one flag, three padding, matching getBufferSize.
    	ByteBuffer outBytesBuf = ByteBuffer.allocate(8);
	    
	    // Byte 1,2,3,4: hud command for toggling autoclear
	    byte[] hudCommand = new byte[4];
	    // Only the first byte is set; Java zero-fills new arrays, so bytes 2..4 are 0.
	    hudCommand[0] = (byte)0xF;
	    
	    outBytesBuf.put(hudCommand, 0, 4);
	 
	    // Byte 5: 0x0 or 0x1 (1 means autoclear enable, 0 means disable)
	    outBytesBuf.put((byte)(m_bEnable ? 0x1 : 0x0));
	    
	    // bytes 6..8: fill space
	    byte[] space = new byte[3];
	    outBytesBuf.put(space, 0, 3);
	    
	    serializer.setBytes(0, outBytesBuf);
  	        	    
    	return serializer.finishCommand(); 
    }
        
    public boolean shouldBeIgnored( IHudCommand previousCommand )
    {    	    	
    	// Never ignored, so a repeated toggle is always sent.
    	return false;
    }
}
