/*
 * A static initializer picks the storage root for navigation data, plus inner and outer storage
 * roots, once per process. The class also offers small helpers for network state, settings
 * screens, Bluetooth, calls and app-wide broadcasts. A path saved in shared preferences wins if it
 * still reports usable space. Otherwise primary external storage is used when it has more than 4
 * GiB free, and then the larger of the first two volumes. The result is checked for writability
 * and saved back unless the saved path was unusable.
 */
package com.garmin.autooem.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.garmin.autooem.AppInstance;
import com.garmin.autooem.NaviApplication;

import java.io.File;
import java.lang.reflect.Method;

public class GarminUtils
{
	/*
	 * storagePath reflects the storage path that the navigator install package choosed. Prefer external, or
	 * internal 4 gigabytes free space to install
	 */

	private static String storagePath;
	/**
	 * Primary storage when it is not removable; otherwise filled from the volume list or left
	 * empty.
	 */
	private static String innerStoragePath;
	/**
	 * Primary storage when it is removable; otherwise filled from the volume list or left empty.
	 */
	private static String outerStoragePath;
	/**
	 * Set when a saved path exists but reports no usable space; in that case the new choice is not
	 * saved.
	 */
	private static boolean storagePathInvalid  = false;
	
	static {
		storagePathInvalid = false;
		
		storagePath = null;
		innerStoragePath = null;
		outerStoragePath = null;
		
		SharedPreferences shref = PreferenceManager.getDefaultSharedPreferences(AppInstance.getAppContext());
		String savedpath = shref.getString("storage path", null);
		if (savedpath != null) {
			// getUsableSpace returns 0 for a path that is not on a mounted partition, so a
			// vanished volume marks the saved path invalid.
			if (0 < new File(savedpath).getUsableSpace())
				storagePath = savedpath;
			else
				storagePathInvalid = true;
		}
		
		// decide the INNER_STORAGE_PATH and OUTER_STORAGE_PATH, the order is important

        String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        if(Environment.isExternalStorageRemovable())
        {
        	outerStoragePath = defaultPath;
        	// The 4L keeps the product in long: 4 * 1024^3 = 4294967296 bytes, which would
        	// overflow an int.
        	if (storagePath == null && 4L * 1024L * 1024L * 1024L < new File(outerStoragePath).getUsableSpace())
        	{
        		storagePath = outerStoragePath;
        	}
        }
        else
        {
        	innerStoragePath = defaultPath;
        	if (storagePath == null && 4L * 1024L * 1024L * 1024L < new File(innerStoragePath).getUsableSpace())
        	{
        		storagePath = innerStoragePath;
        	}
        }
        
		try
		{
			StorageManager storageManager = (StorageManager) AppInstance.getAppContext().getSystemService(Context.STORAGE_SERVICE);
			
			// getVolumePaths is reached through reflection, and any failure goes to the catch and
			// leaves the earlier choices in place.
			Method getVolumePaths = storageManager.getClass().getMethod( "getVolumePaths" ); 
			String volumePaths[] = (String[]) getVolumePaths.invoke( storageManager ); 
			if (volumePaths.length > 1)
			{
				String firstPath = volumePaths[0] + File.separator;
				long firstPathSpace = new File(firstPath).getUsableSpace();
				String secondPath = volumePaths[1] + File.separator;
				long secondPathSpace = new File(secondPath).getUsableSpace();
				// Both volumes must report space, otherwise the roles and the choice stay as they
				// were.
				if (0 < firstPathSpace && 0 < secondPathSpace)
				{
					if (storagePath == null)
						storagePath = firstPathSpace > secondPathSpace ? firstPath : secondPath;
					if(innerStoragePath == null)
					{
						//use the first path unless it is the same as outerStoragePath
						innerStoragePath = firstPath.compareToIgnoreCase(outerStoragePath) != 0 ? firstPath : secondPath;
					}
					else
					{
						// use the first path unless it is the same as innerStoragePath
						outerStoragePath = firstPath.compareToIgnoreCase(innerStoragePath) != 0 ? firstPath : secondPath;
					}
				}
			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();			
        }
        finally
        {     
        	// Runs even after a reflection failure, so storagePath and both roots are never null
        	// afterwards.
        	if (storagePath == null)
        		storagePath = defaultPath;
        	// few cases the innerStoragePath or outerStoragePath may not be assigned value
        	if (outerStoragePath == null)
        		outerStoragePath = "";
    		if (innerStoragePath == null)
    			innerStoragePath = "";
        	// to avoid cases that can't find a writable installation path
        	if (!storagePath.contains(defaultPath) && !isWritableDir(storagePath))
        	{
        		boolean memfound = false;
        		String memRelativePath = AppInstance.getAppContext().getExternalFilesDir(null).getAbsolutePath();
        		memRelativePath += File.separatorChar;
        		// For example, defaultPath /storage/emulated/0/ and files dir
        		// /storage/emulated/0/Android/data/pkg/files/ give Android/data/pkg/files/, which
        		// is then tried under the outer root; if that is not writable either, defaultPath
        		// is used.
        		if (memRelativePath.startsWith(defaultPath) && memRelativePath.length() > defaultPath.length())
        		{
        			memRelativePath = memRelativePath.substring(defaultPath.length());
        			storagePath = outerStoragePath + memRelativePath;
        			memfound = isWritableDir(storagePath);
        		}
        		if (!memfound)
        			storagePath = defaultPath;
        	}
        	// When the saved path was unusable, the new choice is not written, and the preference
        	// keeps its old value.
        	if (!storagePathInvalid)
        		saveStoragePath();
        }

        Log.e("NaviNative", "STORAGE_PATH: " + storagePath);
        Log.e("NaviNative", "STORAGE_PATH_IN: " + innerStoragePath);
        Log.e("NaviNative", "STORAGE_PATH_OUT: " + outerStoragePath);
	}

	/**
	 * Probes by creating and removing a garmin_tmp entry directly under the path, so the path
	 * needs a trailing separator; an existing entry counts as writable only if it can be deleted.
	 */
	private static boolean isWritableDir(String storage)
	{
		boolean out = false;
		File checker = new File(storage+"garmin_tmp");
		if (checker.exists())
		{
			out = checker.delete();
		}
		else
		{
			out = checker.mkdir();
			if (out)
				checker.delete();
		}
		return out;
	}
        
	/**
	 * A substring test on the path; when the outer root is empty, contains always returns true.
	 */
	public static boolean isOnExternalStorage()
	{
		return storagePath.contains(outerStoragePath);
	}
	
	public static void logError(String message)
	{
		Log.e("NaviNative", message);
	}
	
	public static String getStoragePath()
	{
		return storagePath;
	}

	public static String getInnerStoragePath()
	{
		return innerStoragePath;
	}
	
	public static void callPhone(final String number) 
    {
    	// Requires the app context to be an Activity, or the cast throws; setOrientation has the
    	// same requirement.
    	Intent it = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+number));
    	((Activity)(AppInstance.getAppContext())).startActivity(it);
    }

    public static boolean checkGPSEnabled()
    {
		LocationManager locationManager = (LocationManager)NaviApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
    
	/**
	 * Returns true when either wifi or mobile data is connected.
	 */
	public static boolean checkNetworkState()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)NaviApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean bConnected = networkInfo != null && networkInfo.isConnected();
		if(!bConnected)
		{
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			bConnected  = networkInfo != null && networkInfo.isConnected();
		}
		
		return bConnected;
	}
	
	public static boolean isStoragePathInvalid() {
		return storagePathInvalid;
	}
	
	public static void saveStoragePath()
	{
		SharedPreferences shref = PreferenceManager.getDefaultSharedPreferences(AppInstance.getAppContext());
		SharedPreferences.Editor edit = shref.edit();
		edit.putString("storage path", storagePath);
		edit.commit();
	}
	
	public static void forceExit()
	{
		Context context = NaviApplication.getContext();
		Intent it = new Intent("com.garmin.autooem.exit");
		context.sendBroadcast(it);
	}
	
	// 101: wifi, 102: mobile data, 103: no connection
	public static int getNetworkType()
	{
		// Mobile is checked after wifi, so when both are connected the result is 102.
		int ret = 103;
		ConnectivityManager connectivityManager = (ConnectivityManager)NaviApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(netInfo!=null && netInfo.isConnected())
		{
			ret = 101;
		}
		
		netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(netInfo!=null && netInfo.isConnected())
		{
			ret = 102;
		}
		return ret;
	}
	
	public static void launchGPSSetting()
	{
		// Starts the location settings screen through a shell command on a separate thread.
		new LocationSettingsLauncher().start();
	}
	
	public static void launchWifiSetting()
	{
		// Opens the main settings screen rather than a wifi-specific one.
		Intent startIntent = new Intent(Settings.ACTION_SETTINGS); 
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		NaviApplication.getContext().startActivity(startIntent); 
	}
	
	public static void requestEnableBluetooth()
	{
		BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bAdapter != null)
		{
			if(bAdapter.isEnabled() == false)
			{
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				AppInstance.getAppContext().startActivity(intent);
			}
		}
	}
	
	public static void restartApp()
	{
		Context context = NaviApplication.getContext();
		Intent it = new Intent("com.garmin.autooem.restart");
		context.sendBroadcast(it);
	}
	
	public static void setOrientation(int orientation)
	{
		((Activity)(AppInstance.getAppContext())).setRequestedOrientation(orientation);
	}
}
