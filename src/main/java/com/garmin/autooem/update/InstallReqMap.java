package com.garmin.autooem.update;

/**
 * Maps install content request
 */
public class InstallReqMap extends InstallReq
{
	private static final long serialVersionUID = -2597472962657102499L;

	/**
	 * Unzipped by InstallWorkerMap, which first removes the old JCV and SID directories.
	 */
	public InstallReqMap(String uri,	// This will be the same as the same URI as the associated DownloadInfo
							String path,	// The path to the update package
							long size		// Size of the update package
							)
	{
		super(uri, path, size);
	}
}
