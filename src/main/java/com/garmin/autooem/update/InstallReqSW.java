package com.garmin.autooem.update;

import com.garmin.autooem.update.file.UpdateStorage;

/**
 * Application install request
 */
public class InstallReqSW extends InstallReq
{
	private static final long serialVersionUID = 8022347983321699058L;
	String mInstPath;

	public InstallReqSW(String uri,	// This will be the same as the same URI as the associated DownloadInfo
						String path,	// The path to the update package
						long size,	// Size of the update package
						String instPath)
	{
		super(uri, path, size);

		// A leading Garmin folder name is stripped, so mInstPath is relative to that folder. Other
		// paths are kept as given. instPath must not be null.
		if (instPath.startsWith(UpdateStorage.garminFolderName))
			mInstPath = instPath.substring(UpdateStorage.garminFolderName.length());
		else
			mInstPath = instPath;
	}
}
