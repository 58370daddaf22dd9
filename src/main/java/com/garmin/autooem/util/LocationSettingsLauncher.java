/*
 * Opens the location settings screen through an am shell command and ignores any failure.
 */
package com.garmin.autooem.util;

final class LocationSettingsLauncher extends Thread
{

	@Override
	public final void run() {
		try
		{
			Runtime.getRuntime().exec("am start -n com.android.settings/.Settings$LocationSettingsActivity"); 
		}
		catch(Exception e)
		{
			//do nothing
		}
	}

}
