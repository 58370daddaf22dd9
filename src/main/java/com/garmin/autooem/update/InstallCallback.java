package com.garmin.autooem.update;

/**
 * Install progress report callback
 */
public interface InstallCallback
{
	// Install progress message handler
	//
	public void installMsg(InstallMsg msg);
}
