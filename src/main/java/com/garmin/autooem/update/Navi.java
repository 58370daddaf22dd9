/*
 * Static entry points for native code: update list, download and cancel calls go to the
 * UpdateManager singleton, unlock checks and storage go to UnlockStore, and download messages are
 * passed back through the native downloadMessage method.
 */
package com.garmin.autooem.update;

import com.garmin.autooem.update.unlock.UnlockReq;
import com.garmin.autooem.update.unlock.UnlockStore;

import java.util.ArrayList;

public class Navi {

	public static ArrayList setUpdateList(ArrayList uil) {
		return UpdateManager.getInstance().setUpdateList(uil);
	}
	public static void download(int id){
		UpdateManager.getInstance().download(id);
	}
	public static void cancel(int id) {
		UpdateManager.getInstance().cancel(id);
	}
	
	/**
	 * True when UnlockStore reports the stored unlock for this request as stale.
	 */
	public static boolean needUnlock(UnlockReq ur){
		return UnlockStore.getInstance().isUnlockStale(ur);
	}
	
	public static boolean unlock(UnlockReq ur){
		return UnlockStore.getInstance().storeUnlock(ur);
	}
	
	public static native void downloadMessage(Object dpi);
	// callback downloadMsg from java to native
	public static void sendDownloadMessage(Object dpi) {
		downloadMessage(dpi);
	}
}
