/*
 * Connects one update item's download to the app's message flow. start builds a request from the
 * item's URI, size and token plus the two update storage directories, and runs it on a
 * DownloadWorker. The worker reports back through downloadMsg. Each report becomes a DownloadMsg
 * tagged with the item index and sent with Navi.sendDownloadMessage. On success, the install task
 * entry's path is updated first.
 */
package com.garmin.autooem.update;

import android.app.DownloadManager;

import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.GarminUtils;
import com.garmin.autooem.util.download.DownloadCallback;
import com.garmin.autooem.util.download.DownloadInfo;
import com.garmin.autooem.util.download.DownloadReq;
import com.garmin.autooem.util.download.DownloadWorker;

/**
 * Update Download process
 */
public class DownloadUpdate implements DownloadCallback
{
	// Update download item context
	private int mIndex;
	private UpdateItem mUpdateItem;

	// Download the url to the update path
	//
	public DownloadUpdate(int index, UpdateItem itemObj)
	{
		mIndex = index;
		mUpdateItem = itemObj;
	}

	// Handle download messages
	@Override
	public void downloadMsg(DownloadInfo downInfo)
	{
		DownloadMsg msg = new DownloadMsg();
		msg.mIndex = mIndex;
		msg.mSize = downInfo.mDownloadSize;

		// Map the download status and reason codes to update status codes
		switch (downInfo.mStatus)
		{
		// A pending download is reported as paused.
		case DownloadManager.STATUS_PENDING:
			{
				msg.mStatus = NaviMsgID.DOWNLOAD_PAUSE;
				break;
			}

		case DownloadManager.STATUS_RUNNING:
			{
				msg.mStatus = NaviMsgID.DOWNLOAD_RUNNING;
				break;
			}

		case DownloadManager.STATUS_PAUSED:
			{
				// Only waiting for network gets its own status; any other pause reason is shown as
				// a plain pause.
				if (DownloadManager.PAUSED_WAITING_FOR_NETWORK == downInfo.mReason)
				{
					msg.mStatus = NaviMsgID.DOWNLOAD_NO_NET_CONN;
				}
				else
				{
					msg.mStatus = NaviMsgID.DOWNLOAD_PAUSE;
				}
				break;
			}

		case DownloadManager.STATUS_SUCCESSFUL:
			{
				msg.mStatus = NaviMsgID.DOWNLOAD_SUCCESS;

				// The install entry at the same index gets the final file path, which is saved to
				// the config file if it changed, before success is announced.
				InstallTask.getInstance().resetLocPath(mIndex, downInfo.mLocPath);

				Navi.sendDownloadMessage(msg);
				return;
			}

		case DownloadManager.STATUS_FAILED:
			{
				if (DownloadManager.ERROR_INSUFFICIENT_SPACE == downInfo.mReason)
				{
					msg.mStatus = NaviMsgID.DOWNLOAD_INSUFF_SPACE;
					// For a space error, the size sent is the full file size, not the bytes
					// downloaded so far.
					msg.mSize = downInfo.mFileSize;

					// A path under the inner storage path means internal storage ran out; a null
					// path counts as external.
					if (null != downInfo.mLocPath && true == downInfo.mLocPath.startsWith(GarminUtils.getInnerStoragePath()))
					{
						msg.mDiskType =	DownloadMsg.DISK_IN;
					}
					else
					{
						msg.mDiskType = DownloadMsg.DISK_OUT;
					}
				}
				else if (DownloadManager.ERROR_UNKNOWN == downInfo.mReason)
				{
					msg.mStatus = NaviMsgID.DOWNLOAD_NOT_EXIST;
				}
				else
				{
					msg.mStatus = NaviMsgID.DOWNLOAD_FAILD;
				}
				break;
			}

		// Other statuses still send a message, with the status left at zero.
		default:
			break;
		}

		Navi.sendDownloadMessage(msg);
	}

	// Start a download
	public void start()
	{
		DownloadReq req = new DownloadReq(mUpdateItem.mUri,
										 mUpdateItem.mSize,
										 UpdateStorage.primaryDir,
										 UpdateStorage.secondaryDir,
										 mUpdateItem.mToken,
										 this);
		
		DownloadWorker worker = new DownloadWorker(req);
		worker.start();
	}
}
