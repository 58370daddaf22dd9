package com.garmin.autooem.update;

import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.ProgressListener;
import com.garmin.autooem.util.unzip.UnzipReq;
import com.garmin.autooem.util.unzip.UnzipWorker;

import java.io.File;
import java.io.IOException;

/**
 * Install maps using Unzip.
 */
public class InstallWorkerMap extends InstallWorker
{
	private UnzipWorker mUnzipWorker;

	// InstallWorkerMap constructor
	InstallWorkerMap(InstallReq installReq, ProgressListener callback)
	{
		super(installReq, callback);
	}

	// Delete the previous SID and JCV directories
    private void deleteUpdateDirs()
    {
		// Both directories under the Garmin dir are deleted recursively before unzipping.
		String[] oldDirs = {"JCV", "SID"};
    	
		for (String dirs : oldDirs)
		{
			File destDir = new File(UpdateStorage.garminDir + dirs + File.separator);
			UpdateStorage.deleteRecursive(destDir);
		}
    }

	// Returns the total install files size;
	protected long initDestSize()
	{
		return mUnzipWorker.getDestSize();
	}

	// Returns the total size of files to be overwritten.
	protected long initOverwriteSize()
	{
		return UpdateStorage.sumFileSizes(UpdateStorage.installRoot, mUnzipWorker.getFileNameList());
	}

	protected void initWorker() throws IOException
	{
		UnzipReq unzipReq = new UnzipReq(mInstallReq.mPath, UpdateStorage.installRoot, this);
		mUnzipWorker = new UnzipWorker(unzipReq);
	}
	
	public void run()
	{
		// The old directories are removed only when this worker runs, not when it is queued. A
		// failed space check therefore leaves them in place.
		deleteUpdateDirs();
		mUnzipWorker.start();
	}
}
