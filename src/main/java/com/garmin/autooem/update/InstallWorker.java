package com.garmin.autooem.update;

import com.garmin.autooem.util.ProgressInfo;
import com.garmin.autooem.util.ProgressListener;

import java.io.IOException;

/**
 * Install basic class
 */
public class InstallWorker extends Thread implements ProgressListener
{
	/**
	 * Set when initWorker throws. mDestSize and mOverwriteSize then stay 0, and InstallManager.add
	 * rejects the worker.
	 */
	IOException mException = null;
	
	// Needed disk space
	long mDestSize;
	long mOverwriteSize;

	// Install request
	InstallReq mInstallReq;

	// The mCallback will return install process results
	ProgressListener mCallback;

	// Install worker constructor
	//
	InstallWorker(InstallReq installReq, ProgressListener callback)
	{
		mInstallReq = installReq;
		mCallback = callback;

		try
		{
			// Order matters: subclasses build their inner worker here, and the size methods read
			// it.
			initWorker();

			mDestSize = initDestSize();
			mOverwriteSize = initOverwriteSize();
		}
		catch (IOException e)
		{
			// Record in the exception object
			mException = e;
		}
	}

	// Return the needed disk space
	//
	public long getDestSize()
	{
		return mDestSize;
	}

	public long getNeedSize()
	{
		// Net extra space is the output size minus the files it replaces. Example: 50 MB written
		// over 20 MB of existing files needs 30 MB.
		return (mDestSize - mOverwriteSize);
	}

	// Worker implements this method to initialize a worker itself
	//
	protected void initWorker() throws IOException
	{
	}

	// Worker implements this method to initialize the destination needed disk space.
	//
	protected long initDestSize()
	{
		return 0;
	}

	// Worker implements this method to initialize the size of the old version files.
	//
	protected long initOverwriteSize()
	{
		return 0;
	}

	/**
	 * Relays reports from the inner worker to the manager.
	 */
	@Override
	public void progressMsg(ProgressInfo progressInfo)
	{
		mCallback.progressMsg(progressInfo);
	}

}
