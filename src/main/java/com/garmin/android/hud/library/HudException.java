package com.garmin.android.hud.library;

/**
 * Unchecked error of the HUD library; the logger, when given, gets the message.
 */
class HudException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public HudException( String message )
    {
        super( message );
    }

    public HudException( String message, IEngineLogger logger )
    {
        super( message );
        if ( logger != null )
        {
            logger.logE( message );
        }
    }
}
