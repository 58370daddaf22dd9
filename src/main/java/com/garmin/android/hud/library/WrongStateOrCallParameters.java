/*
 * A HudException subtype with no behaviour of its own. Each constructor passes the message, and
 * optionally an IEngineLogger, unchanged to the matching HudException constructor.
 */
package com.garmin.android.hud.library;

class WrongStateOrCallParameters extends HudException
{
	// --------------------------------------------------------
	// CONSTANTS
	// --------------------------------------------------------
			
    private static final long serialVersionUID = 1L;
	
	// --------------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------------

    public WrongStateOrCallParameters( String message )
    {        
        super( message );
    }
    
    public WrongStateOrCallParameters( String message, IEngineLogger logger )
    {        
        super( message, logger );
    }        
}
