package com.garmin.autooem.update;

/**
 * Parse content install
 */
public class InstallParse
{
	// Check if any content needs to be updated.
	//
	public static boolean updateValid()
	{
		// The resource request is queued first, so it installs before any saved tasks. The result
		// is true if either source queued work.
		boolean resourceValid = false;

		if (InstallWorkerRsrc.needInstall())
		{
			resourceValid = true;
			InstallManager.getInstance().add((new InstallReqRsrc()));
		}

		if (InstallTask.getInstance().updateValid())
		{
			return true;
		}

		return resourceValid;
	}
}
