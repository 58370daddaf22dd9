/*
 * Record of one download report: item index, status code, byte size, and for space errors the disk
 * that ran out.
 */
package com.garmin.autooem.update;

/**
 * Update Download message structure
 */
public class DownloadMsg
{
	public static final int DISK_IN		= 0;
	public static final int DISK_OUT	= 1;

	int mIndex;
	int mStatus;
	long mSize;

	/**
	 * Set only for insufficient-space failures; DISK_IN equals the default zero.
	 */
	int mDiskType;
	
	DownloadMsg()
	{
	}

	DownloadMsg(int index, int status, long size)
	{
		mIndex = index;
		mStatus = status;
		mSize = size;
	}

	DownloadMsg(int index, int status, long size, int diskType)
	{
		mIndex = index;
		mStatus = status;
		mSize = size;
		mDiskType = diskType;
	}

}
