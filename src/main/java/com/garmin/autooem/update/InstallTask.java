package com.garmin.autooem.update;

import android.app.DownloadManager;
import android.util.Log;

import com.garmin.autooem.update.file.CfgStore;
import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.download.DownloadInfo;
import com.garmin.autooem.util.download.DownloadSys;

import java.io.File;
import java.util.ArrayList;

/**
 * Install task list
 */
public class InstallTask extends ArrayList
{
	// Instance
	private static InstallTask mInstance = null;

	// Instance's serial version id
	private static final long serialVersionUID = -4257907042426833817L;

	// Install task configure file path.
	private static final String CFG_PATH = UpdateStorage.cfgDir + "update.cfg";

	// Delete the install task list configure file.
	private void deleteCfg()
	{
		File cfgFile = new File(CFG_PATH);
		cfgFile.delete();
	}

	// get DownloadInfo.mLocPath
	private String downloadedPath(String uri)
	{
		// Returns the path of the first completed download whose URI contains the given one and
		// whose file size matches. Returns null if there is none or the list is null.
		ArrayList downloadList = DownloadSys.getSysDownloadList();
		if (null == downloadList)
			return null;

		for (Object value : downloadList)
		{
			// status 8: download completed successfully
			if (((DownloadInfo)value).mUri.contains(uri) 
				&& DownloadManager.STATUS_SUCCESSFUL == ((DownloadInfo)value).mStatus
				&& UpdateStorage.isFileSizeMatch(((DownloadInfo)value).mLocPath, ((DownloadInfo)value).mFileSize))	 
			{
				return (((DownloadInfo)value).mLocPath);
			}				
		}

		return null;
	}

	// Instance constructor
	private InstallTask()
	{
		// Building the singleton loads the saved list. A null load leaves the list empty.
		readCfg();
	}

	// Return singleton instance
	public static InstallTask getInstance()
	{
		if (null == mInstance)
			mInstance = new InstallTask();

		return mInstance;
	}

	// Read the install task list from configure file.
	private void readCfg()
	{
		File cfgFile = new File(CFG_PATH);
		CfgStore cfgStore = new CfgStore();
		InstallTask installTask = (InstallTask) cfgStore.load(cfgFile);

		if (installTask != null)
		{
			clear();
			addAll(installTask);
		}
	}

	// Write install task list to configure file.
	private void writeCfg()
	{
		File cfgFile = new File(CFG_PATH);
		CfgStore cfgStore = new CfgStore();
	    cfgStore.save(this, cfgFile);

	}

	// Remove the install item, this also delete the
	// download file and release the space.
	@Override
	public boolean remove(Object input)
	{
		// The package file is deleted and the download cancelled even if the item was not in the
		// list. The config is then rewritten, or deleted once the list is empty.
		InstallReq installReq = ((InstallReq)input);
		boolean objExist = super.remove(input);

		// delete install
		File installFile = new File(installReq.mPath);
	    installFile.delete();

		// delete download
	    DownloadSys.cancel(installReq.mUri);

		// rewrite the install cfg info
		if (0 != size())
			writeCfg();
		else
			deleteCfg();

		return objExist;
	}

	// If download file location changed, then need reset location path
	// info in the item object and the configure file.
	public void resetLocPath(int index, String locPath)
	{
		// index must be a valid list slot. The path is saved only when it actually changed.
		if (null == ((InstallReq)get(index)).mPath || 0 != ((InstallReq)get(index)).mPath.compareTo(locPath))
		{
			((InstallReq)get(index)).mPath = locPath;
			writeCfg();
		}
	}

	// Set the whole install task list
	//
	public void setInstallList(ArrayList installTask)
	{
		// Replaces the whole list and persists it at once.
		clear();
		addAll(installTask);
		writeCfg();
	}

	// Check if the startup install task can update to install manager,
	//	needsInstall: true this will activate install
	//	needsInstall: false this will not activate install
	//
	public boolean updateValid()
	{
		boolean needsInstall = false;

		// After a version change the saved file is deleted, but the in-memory list is kept and
		// nothing is queued.
		if (UpdateStorage.versionChanged)
		{
			deleteCfg();
		}
		else if (0 != size())
		{
			Log.e("NaviNative", "install size: " + size());
			ArrayList wrongList = new ArrayList(); // remove wrong install task
			// Failed items are collected and removed after the loop, because remove() inside this
			// index loop would shift later items.
			for (int i = 0; size() > i; i++)
			{
				InstallReq installItem = (InstallReq)get(i);

				Log.e("NaviNative", "install path: " + installItem.mPath);

				// Check Install package
				if (UpdateStorage.isFileSizeMatch(installItem.mPath, installItem.mSize))
				{
					if (InstallManager.getInstance().add(installItem))
						needsInstall = true;
					else
						wrongList.add(installItem);
				}
				else
				{
					// Need check if there are other install packages
				    // related to the install task
					String locPath = downloadedPath(installItem.mUri);
					if (null != locPath)
					{
						if (null == installItem.mPath || 0 != installItem.mPath.compareTo(locPath))
						{
							installItem.mPath = locPath;
							writeCfg();
						}
						
						if (InstallManager.getInstance().add(installItem))
							needsInstall = true;
						else
							wrongList.add(installItem);
					}
				}
			}

			// remove the wrong install task
			for (Object installItem : wrongList)
				remove(installItem);
		}

		return needsInstall;
	}

};
