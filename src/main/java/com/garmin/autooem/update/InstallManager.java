package com.garmin.autooem.update;

import android.os.Handler;
import android.util.Log;

import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.GarminUtils;
import com.garmin.autooem.util.ProgressInfo;
import com.garmin.autooem.util.ProgressListener;

import java.util.ArrayList;

/**
 * Install manager
 */
public class InstallManager implements ProgressListener
{
	// singleton instance
	private static InstallManager mInstance = null;

	// The uiHandler called to report install progress message to UI.
	private Handler mUiHandler;
	InstallCallback mCallback;

	// Needed check disk space, so record the destination size.
	private long mDestSize = 0;
	private long mFinishSize = 0;

	// Install context
	private int mIndex = 0;
	private ArrayList mInstallWorkers = new ArrayList();


	// Check disk free space when start install.
	// return true: ok to install
	// 		  false:need more disk space then show msg to UI.
	//
	private boolean checkSpace()
	{
		// 10 MB reserve
		long needSize = 10485760L;

		// Needed space is the 10 MB reserve plus each worker's net growth, minus free space. Any
		// positive remainder is sent to the UI as the shortfall. Example: 10 MB + 30 MB needed
		// with 25 MB free reports 15 MB.
		for (Object obj : mInstallWorkers)
		{
			needSize += ((InstallWorker)obj).getNeedSize();
			// The summed output size is the denominator for install progress.
			mDestSize += ((InstallWorker)obj).getDestSize();
		}

		needSize -= UpdateStorage.getFreeSpace();
		if (0 < needSize)
		{
			// The refused batch is dropped, so a later start counts only its own workers.
			mInstallWorkers.clear();
			mDestSize = 0;
			mUiHandler.sendMessage((new InstallMsg()).msgFaidInsuffSpace(needSize));
			return false;
		}

		return true;
	}

	// Instance constructor
	private InstallManager()
	{
	}

	// Return singleton instance
	public static InstallManager getInstance()
	{
		if (null == mInstance)
			mInstance = new InstallManager();

		return mInstance;
	}

	// Add install request to InstallManager
	// return true: install request has been added to InstallManager
	//		  false:has a exception.
	//
	public boolean add(InstallReq installReq)
	{
		InstallWorker worker = null;

		if (installReq instanceof InstallReqBase)
		{
			worker = new InstallWorkerBase(installReq, this);
		}
		else if (installReq instanceof InstallReqSW)
		{
			worker = new InstallWorkerSW(installReq, this);
		}	
		else if (installReq instanceof InstallReqMap)
		{
			worker = new InstallWorkerMap(installReq, this);
		}
		else if (installReq instanceof InstallReqRsrc)
		{
			worker = new InstallWorkerRsrc(installReq, this);
		}
		
		// A worker whose constructor caught an IOException is logged and not queued.
		if (null == worker.mException)
		{
			mInstallWorkers.add(worker);
			return true;
		}

		GarminUtils.logError("install error: " + installReq.mPath + " " + worker.mException.toString() + " " + worker.mException.getMessage());
		return false;
	}

	// Handle progress reports from the install workers.
	//
	@Override
	public void progressMsg(ProgressInfo progressInfo)
	{
		switch (progressInfo.type)
		{
		// Type 0 means the current worker finished. Workers run strictly one after another, and
		// the next one starts only here. Removing the finished request from the task list also
		// deletes its package and cancels its download.
		case 0:
			{
				// Update the install task list for this completed install item.
				if (InstallTask.getInstance().contains(((InstallWorker)mInstallWorkers.get(mIndex)).mInstallReq))
					InstallTask.getInstance().remove(((InstallWorker)mInstallWorkers.get(mIndex)).mInstallReq);

				// Check if we have any more to install.
				if (mInstallWorkers.size() == mIndex + 1)
				{
					// The batch is done: a later start begins a new one from its own first worker.
					mInstallWorkers.clear();
					mIndex = 0;
					mDestSize = 0;
					mFinishSize = 0;
					mUiHandler.sendMessage((new InstallMsg()).msgSuccess());
					Log.e("NaviNative", "success");
				}
				else
				{
					mFinishSize += ((InstallWorker)mInstallWorkers.get(mIndex)).mDestSize;
					mIndex++;
					((InstallWorker)mInstallWorkers.get(mIndex)).start();
				}
				break;
			}

		// Percent is (sizes of finished workers + bytes done by the current worker) * 100 / total.
		// Example: 40 MB finished + 10 MB of the current worker out of 100 MB gives 50.
		case 1:
			{
				// Calculate the percentage and add to uiHandler
				int progress = (int)(100 * (mFinishSize + progressInfo.longValue) / mDestSize);
				mUiHandler.sendMessage((new InstallMsg()).msgRunning(progress));
				break;
			}

		case -1:
			{
				// Log the error and add to uiHandler
				Log.e("NaviNative", "faild");
				mUiHandler.sendMessage((new InstallMsg()).msgFaidUnknown(progressInfo.stringValue));

				break;
			}

		default:
			break;
		}

	}
	
	// Start a install request.
	// 
	public void start(Handler uiHandler)
	{
		// The handler must be set before checkSpace, which reports a shortfall through it. The
		// first worker starts only when space suffices.
		mUiHandler = uiHandler;

		// Check disk free space.
		if (checkSpace())
			((InstallWorker)mInstallWorkers.get(mIndex)).start();
	}
}
