/*
 * Holds the shared storage paths and file helpers for downloading and installing updates. The
 * paths are built once at class load from the platform storage root: the Garmin folder, which is
 * also the install root, and the update folder, which serves as config and primary download
 * folder. initOnStart records whether the app version changed since the last start and, when the
 * storage root is external, sets a secondary update folder on inner storage. The rest are
 * stateless helpers for size checks, path splitting, free space, network state and making or
 * deleting folder trees.
 */
package com.garmin.autooem.update.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.garmin.autooem.AppInstance;
import com.garmin.autooem.util.GarminUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class UpdateStorage {
	/**
	 * Read once when the class loads, so the app context must exist by then.
	 */
	public static final Context appContext = AppInstance.getAppContext();
	public static boolean versionChanged = false;

	private static String storageRoot = GarminUtils.getStoragePath();	
	
	public final static String garminFolderName = "Garmin" + File.separator;
	public static final String garminDir = storageRoot + garminFolderName;
	private static String updateFolderName = garminFolderName + "update"
			+ File.separator;
	
	public static final String updateDir = storageRoot + updateFolderName;
	// update.cfg and unlock.cfg live in the update folder
	public static final String cfgDir = updateDir;
	private static String updateFolderPath =updateFolderName;
	/**
	 * Same string as updateDir, since updateFolderPath equals updateFolderName.
	 */
	public static final String primaryDir = storageRoot + updateFolderPath;
	public static String secondaryDir = null;// update dir on inner storage, set when storage is external
	
	private static String installFolderName = updateFolderName + "install" + File.separator;
	/**
	 * The Garmin folder itself, so installs may write anywhere beneath it.
	 */
	public static final String installRoot = garminDir;
	
	/**
	 * False for a null path, a missing file or any length other than fileSize.
	 */
	public static boolean isFileSizeMatch(String filePath, long fileSize) {
		boolean match = false;
		if (filePath != null) {
			File f = new File(filePath);
			if (f.exists() && f.length() == fileSize) {
				match = true;
			}
		}
		return match;
	}

	// pure filename, sum of sizes
	public static long sumFileSizes(String path, ArrayList files) {
		long sum = 0;
		for ( Iterator it = files.iterator(); it.hasNext(); ) {
			File file = new File(path + (String)it.next());
			sum += file.length();
		}
		return sum;
	}

	public static long getFreeSpace() {
		return (new File(storageRoot)).getUsableSpace();
	}

	/**
	 * "/a/b/c.img" gives "c.img"; with no separator lastIndexOf is -1, so the whole string is
	 * returned.
	 */
	public static String getFileName(String fileAbsolutePath) {
		return fileAbsolutePath.substring(
				fileAbsolutePath.lastIndexOf(File.separator) + 1,
				fileAbsolutePath.length());
	}

	/**
	 * Keeps the trailing separator: "/a/b/c" and "/a/b/c/" both give "/a/b/", "/a" gives "/", and
	 * a string with no separator gives "".
	 */
	public static String getParentDir(String fileAbsolutePath) {
		if (fileAbsolutePath.endsWith(File.separator))
			fileAbsolutePath = fileAbsolutePath.substring(0,
					fileAbsolutePath.length() - 1);
		return fileAbsolutePath.substring(0,
				fileAbsolutePath.lastIndexOf(File.separator) + 1);
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static void initOnStart() {
		 versionChanged = false;
		 try{
		 	int curVersion = appContext
				.getPackageManager().getPackageInfo(appContext.getPackageName(),0).versionCode;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
			// A missing stored version reads as 0, so the first start counts as a change; commit
			// writes synchronously before the flag is set.
			if ( curVersion != settings.getInt("version", 0) ) {
				settings.edit().putInt("version", curVersion).commit();
				versionChanged = true;
			}
		 } catch ( PackageManager.NameNotFoundException e ) {
		 	e.printStackTrace();
		 }
		 
		 // secondaryDir is set here and left as it was when the root is not external.
		 if ( GarminUtils.isOnExternalStorage() ) {
			 secondaryDir = GarminUtils.getInnerStoragePath() +  updateFolderPath;
		 }
	 }

	 /**
	  * Children are deleted first because File.delete fails on a non-empty folder; the result
	  * reflects only the top-level delete.
	  */
	 public static boolean deleteRecursive(File fileOrDirectory) {
         if (fileOrDirectory.isDirectory())
             for (String child : fileOrDirectory.list())
                 deleteRecursive(new File(fileOrDirectory, child));

         return fileOrDirectory.delete();
     }

	//must be absolute path
	public static void makeDirs(String path) {
		File dir = new File(path);
		if ( dir.exists() ) return;
		makeDirs(getParentDir(path));
		dir.mkdir();
		return;
	}
}
