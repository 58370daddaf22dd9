package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

/**
 * Command to activate speedcam warning.
 */
class SpeedcamWarnerCommand implements IHudCommand
{
	private final byte   commandId;
    private final int    bufferSize;    
	
    // --------------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------------
	
	SpeedcamWarnerCommand () 
	{
		// 0x4 is appended first, then activate; getBufferSize returns 2 for these two values.
		this.commandId = ProtocolDescriptor.HudIopCommandIds.SpeedcamWarner;
		this.bufferSize = 2;
	}

	// --------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------
	
    protected boolean activate = false;
    
    // --------------------------------------------------------
    // IHudCommand Interface Implementation
    // --------------------------------------------------------
    
    public int getExtId( )
    {    		    	
    	// Shares ext id 5461 with SpeedInfoCommand and TrafficEtaCommand; each writes its own
    	// commandId first.
    	return ProtocolDescriptor.FrameLayout.EXT_ID;
    }
    
    public int getBufferSize( ) 
    { 
    	return bufferSize;
    }
    
    public int getUniqueId( )
    {    		
    	return HudConstants.CommandUniqueIds.SpeedcamWarner;
    }
    
    public ByteBuffer serialize( IPackageSerializer serializer ) 
    { 
	    serializer.startCommand( this );
		
	    serializer.append(commandId);
	    serializer.append(activate);
		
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
		return activate == ((SpeedcamWarnerCommand)previousCommand).activate;
    }
    
    @Override
    public String toString()
    {
    	return "[Speedcam Warner]" + "[" + (activate ? "active" : "inactive") + "]";
    }
}
