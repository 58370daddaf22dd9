/*
 * Runnable that loops forever, logging an increasing count about every five seconds; an
 * interrupted sleep is ignored.
 */
package com.garmin.autooem.service;

import android.util.Log;

final class NaviWatchdog implements Runnable
{

	@Override
	public final void run()
	{
		int count = 0;
		while(true)
		{
			count++;
			Log.d("NaviService", "service is running; count = " + count);
			try
			{
				Thread.sleep( 5000 );
			}
			catch (Exception e)
			{
			}
		}
	}

}
