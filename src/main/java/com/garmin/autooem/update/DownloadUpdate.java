package com.garmin.autooem.update;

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
		// mIndex ties the message to the same slot in InstallTask, which resetLocPath uses when
		// the download completes.
		DownloadMsg msg = new DownloadMsg();
		msg.mIndex = mIndex;
		msg.mSize = downInfo.mDownloadSize;

		// Map the download status and reason codes to update status codes
		switch (downInfo.mStatus)
		{
		case 1:
			{
				msg.mStatus = 103;
				break;
			}

		case 2:
			{
				msg.mStatus = 104;
				break;
			}

		case 4:
			{
				if (2 == downInfo.mReason)
				{
					msg.mStatus = 105;
				}
				else
				{
					msg.mStatus = 103;
				}
				break;
			}

		// On completion the task entry is pointed at the file's real location before the message
		// is sent, so a later install reads the right path. It returns early because the message
		// has already been sent.
		case 8:
			{
				msg.mStatus = 102;

				InstallTask.getInstance().resetLocPath(mIndex, downInfo.mLocPath);

				Navi.sendDownloadMessage(msg);
				return;
			}

		case 16:
			{
				// Reason 1006 reports the full file size and the target storage. A null path or
				// one outside inner storage counts as DISK_OUT.
				if (1006 == downInfo.mReason)
				{
					msg.mStatus = 106;
					msg.mSize = downInfo.mFileSize;

					if (null != downInfo.mLocPath && true == downInfo.mLocPath.startsWith(GarminUtils.getInnerStoragePath()))
					{
						msg.mDiskType =	DownloadMsg.DISK_IN;
					}
					else
					{
						msg.mDiskType = DownloadMsg.DISK_OUT;
					}
				}
				else if (1000 == downInfo.mReason)
				{
					msg.mStatus = 108;
				}
				else
				{
					msg.mStatus = 107;
				}
				break;
			}

		// Unlisted statuses still send a message, with mStatus left at 0.
		default:
			break;
		}

		Navi.sendDownloadMessage(msg);
	}

	// Start a download
	public void start()
	{
		// The download runs on its own worker, and this object receives its status callbacks.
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
