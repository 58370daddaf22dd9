package com.garmin.autooem.update.unlock;

/**
 * An unlock request from the engine: the device (esn), product (pn) and version it is for, the
 * unlock code, the .gma bytes and the name of the map file it unlocks.
 */
public class UnlockReq
{
	public String esn;
	public String pn;
	public String version;
	public String unl;
	public byte[] gma;
	public String fileName;
}
