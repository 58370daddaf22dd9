/*
 * Coordinates update downloads and the install list from one lazily created instance.
 * setUpdateList stores the caller's items, checks each for an already complete file or an entry in
 * the system download manager, resumes running downloads, and returns one DownloadMsg per item
 * while handing InstallTask a matching list of install requests in the same order. download and
 * cancel then take an index into that stored list, so setUpdateList must come first. start
 * refreshes storage state, creates the update folders and either reports that there is nothing to
 * install or starts InstallManager.
 */
package com.garmin.autooem.update;

import android.app.DownloadManager;
import android.os.Handler;
import android.util.Log;

import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.download.DownloadInfo;
import com.garmin.autooem.util.download.DownloadSys;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class UpdateManager {
	private static UpdateManager mInstance = null;
	private Handler mUiHandler;
	private ArrayList mUpdateItems; // use for reentry an item

	private UpdateManager() {}

	public static UpdateManager getInstance() {
		if (mInstance == null)
			mInstance = new UpdateManager();

		return mInstance;
	}

	// create update dir if absent
	private void  MkUpdateDir() {
		// create Garmin and update dir, if necessary
		File f = new File(UpdateStorage.garminDir);
		if (f.exists() == false) {
			f.mkdir();
		}
		File dir = new File( UpdateStorage.updateDir );
		if ( dir.exists() == false ) {
			dir.mkdir();
		}
		dir = new File(UpdateStorage.primaryDir);
		if (dir.exists() == false) {
			dir.mkdir();
		}
	}

	// get file path when it exist in some place and the size equals to file
	// size
	// delete it, if exist but size not equal
	private String getExistFilePath(String fileName, long fileSize) {
		String existPath = UpdateStorage.primaryDir
				+ UpdateStorage.getFileName(fileName);
		File existFile = new File(existPath);
		while (UpdateStorage.isFileSizeMatch(existPath, fileSize) == false) {
			if (existFile.exists())
				existFile.delete();
			if (UpdateStorage.secondaryDir != null) {
				existPath = UpdateStorage.secondaryDir
						+ UpdateStorage.getFileName(fileName);
				if (UpdateStorage.isFileSizeMatch(existPath, fileSize))
					return existPath;
				existFile = new File(existPath);
				if (existFile.exists())
					existFile.delete();
			}
			existPath = null;
			break;
		}
		return existPath;
	}

	public ArrayList setUpdateList(ArrayList uil){
		int i = 0;
		ArrayList dmi = new ArrayList();
		ArrayList inst = new ArrayList();
		// Stored before the loop because download(i) below reads items by index from this list.
		mUpdateItems = uil;
		for (Iterator it = mUpdateItems.iterator(); it.hasNext(); ++i) {
			// Stays DOWNLOAD_NOT_EXIST when no local file exists and the download manager has no
			// successful or running entry.
			int status = NaviMsgID.DOWNLOAD_NOT_EXIST;
			long progress = 0;
			UpdateItem current = (UpdateItem) it.next();
			String filePath = getExistFilePath(current.mUri, current.mSize);
			if ( filePath != null) {
				status = NaviMsgID.DOWNLOAD_SUCCESS;
			} else {
				DownloadInfo di = DownloadSys.getDownloadInfo(current.mUri);
				if ( di != null ) {
					switch ( di.mStatus ) {
					case DownloadManager.STATUS_SUCCESSFUL:
						status = NaviMsgID.DOWNLOAD_SUCCESS;
						filePath = di.mLocPath;
						break;
					case DownloadManager.STATUS_RUNNING:
						status = NaviMsgID.DOWNLOAD_RUNNING;
						filePath = di.mLocPath;
						progress = di.mDownloadSize;
						// Restarts the download for this index; i matches the item's position in
						// mUpdateItems.
						download(i);//reentry the download
						break;
					default:
						break;
					}
				}
			}

			dmi.add(new DownloadMsg(i, status, progress));

			// filePath may still be null here, and an unknown item type adds a null request, so
			// the install list keeps one entry per item in the same order.
			InstallReq instReq = null;
			if ( current instanceof UpdateItemSW ) {
				UpdateItemSW item = (UpdateItemSW)current;
				instReq = new InstallReqSW(item.mUri, filePath, item.mSize, item.mInstPath);
			} else if ( current instanceof UpdateItemMap ) {
				instReq = new InstallReqMap(current.mUri, filePath, current.mSize);
			} else if ( current instanceof UpdateItemBase ) {
				instReq = new InstallReqBase(current.mUri, filePath, current.mSize);
			} else {
				Log.e("NaviNative", "unknown update type");
			}
			inst.add(instReq);
		}
		InstallTask.getInstance().setInstallList(inst);
		return dmi;
	}

	public void start(Handler uiHandler) {
		// Runs first so versionChanged and secondaryDir are set before the folders are made and
		// the install state is checked.
		UpdateStorage.initOnStart();
		mUiHandler = uiHandler;
		MkUpdateDir();
		if ( InstallParse.updateValid() == false ) {
			mUiHandler.sendMessage(new InstallMsg().msgNoInstall());
		} else {
			mUiHandler.sendMessage(new InstallMsg().msgStart());
			InstallManager.getInstance().start(mUiHandler);
		}
	}

	/**
	 * id is an index from the list given to setUpdateList; an index outside it throws from
	 * ArrayList.get.
	 */
	public void download(int id){
		UpdateItem current = (UpdateItem) mUpdateItems.get(id);
		(new DownloadUpdate(id, current)).start();
	}

	public void cancel(int id) {
		UpdateItem current = (UpdateItem) mUpdateItems.get(id);
		DownloadSys.cancel(current.mUri);
	}
}
