/*
 * Carries install state to a UI handler. Each msg method sets a status code and its data on this
 * object, then wraps the object as the obj of a new Message. Fields from earlier calls are not
 * cleared.
 */
package com.garmin.autooem.update;

import android.os.Message;

/**
 * Install message structure
 */
public class InstallMsg
{
	// Depend on progress type to show different message.
	public static final int SUCCESS					= 0;
	public static final int START					= 1;
	public static final int RUNNING					= 2;
	public static final int FAID_INSUFFICIENT_SPACE	= 3;
	public static final int FAID_UNKNOWN			= 4;

	public static final int NO_INSTALL				= 5; 	// no need install

	public int mStatus;
	public int mProgress;
	public String mError;
	public long mNeedSpace;
	
	public Message msgSuccess()
	{
		mStatus = SUCCESS;

		// obj points back at this instance, so the receiver sees any later change made to it.
		Message msg = new Message();
		msg.obj = this;

		return msg;
	}

	public Message msgStart()
	{
		mStatus = START;

		Message msg = new Message();
		msg.obj = this;

		return msg;
	}

	public Message msgRunning(int progress)
	{
		mStatus = RUNNING;
		mProgress = progress;

		Message msg = new Message();
		msg.obj = this;

		return msg;
	}

	public Message msgFaidInsuffSpace(long needSpace)
	{
		mStatus = FAID_INSUFFICIENT_SPACE;
		mNeedSpace = needSpace;

		Message msg = new Message();
		msg.obj = this;

		return msg;
	}

	public Message msgFaidUnknown(String errorStr)
	{
		mStatus = FAID_UNKNOWN;
		mError = errorStr;

		Message msg = new Message();
		msg.obj = this;

		return msg;
	}

	public Message msgNoInstall()
	{
		mStatus = NO_INSTALL;

		Message msg = new Message();
		msg.obj = this;

		return msg;
	}

}
