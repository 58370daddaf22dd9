package com.garmin.autooem.update;

import java.io.Serializable;

/**
 * Install update content request
 */
public class InstallReq implements Serializable
{
	private static final long serialVersionUID = -4522868686275027413L;

	/**
	 * Matched by substring against DownloadInfo.mUri to find a completed download, and used to
	 * cancel it.
	 */
	String mUri;	// uniqueness references DownloadInfo.mUri
	String mPath;	// the path to the update package
	long mSize;		// size of the update package

	/**
	 * Used by InstallReqRsrc, which carries no uri, path or size.
	 */
	protected InstallReq()
	{
	}

	protected InstallReq(String uri, String path, long size)
	{
		mUri = uri;
		mPath = path;
		mSize = size;

	}
}
