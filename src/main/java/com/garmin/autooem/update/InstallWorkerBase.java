package com.garmin.autooem.update;

import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.ProgressListener;
import com.garmin.autooem.util.unzip.UnzipReq;
import com.garmin.autooem.util.unzip.UnzipWorker;

import java.io.IOException;

/**
 * Install base content using Unzip.
 */
public class InstallWorkerBase extends InstallWorker
{
	private UnzipWorker mUnzipWorker;

	// InstallWorkerBase constructor
	InstallWorkerBase(InstallReq installReq, ProgressListener callback)
	{
		super(installReq, callback);
	}

	// Returns the total install files size;
	protected long initDestSize()
	{
		return mUnzipWorker.getDestSize();
	}

	// Returns the total size of files to be overwritten.
	protected long initOverwriteSize()
	{
		// Existing files under the install root with the same names count as overwritten, which
		// lowers the space needed.
		return UpdateStorage.sumFileSizes(UpdateStorage.installRoot, mUnzipWorker.getFileNameList());
	}

	// Initialize the unzip worker
	protected void initWorker() throws IOException
	{
		UnzipReq unzipReq = new UnzipReq(mInstallReq.mPath, UpdateStorage.installRoot, this);
		mUnzipWorker = new UnzipWorker(unzipReq);
	}
	
	/**
	 * Hands off to the unzip worker. Progress and completion arrive through progressMsg.
	 */
	public void run()
	{
		mUnzipWorker.start();
	}
}
