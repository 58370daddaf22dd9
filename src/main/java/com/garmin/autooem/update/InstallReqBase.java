package com.garmin.autooem.update;

/**
 * Base content install request
 */
public class InstallReqBase extends InstallReq
{
	private static final long serialVersionUID = 4325139433488833224L;


	/**
	 * Unzipped into the install root by InstallWorkerBase. The uri must match the download so the
	 * package can be found again or cancelled.
	 */
	public InstallReqBase(String uri,	// This will be the same as the same URI as the associated DownloadInfo
							String path,	// The path to the update package
							long size		// Size of the update package
							)
	{
		super(uri, path, size);
	}
}
