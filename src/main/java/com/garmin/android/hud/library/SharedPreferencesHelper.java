/*
 * Persists two kinds of values with Android SharedPreferences: the last HUD address, and a
 * connection-method integer for each address. Every method opens the preferences file whose name
 * equals the key it reads or writes, in MODE_PRIVATE, so each address gets its own file. Reads
 * return a sentinel when the key is absent: null for the address, -1 for the method. Writes and
 * removals use commit(), which saves before returning, and they are skipped when nothing would
 * change.
 */
package com.garmin.android.hud.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Internal only.
 * This class provides helper methods to work with the application's preferences.
 */
class SharedPreferencesHelper
{	
	private static String BT_ADDRESS_KEY = "HUD_ADDRESS";
	/**
	 * The address is appended to this prefix, and the result is used both as the file name and as
	 * the key inside it; for example, address "X" gives file and key "MAC_X".
	 */
	private static String BT_CONNECTION_PREF_KEY = "MAC_";
	
	public static void clearConnectionMethod(Context  oContext, String sAddress)
	{
		// remove stored connection method for this address
		String fileAddressKey = BT_CONNECTION_PREF_KEY + sAddress;
		// Opening the file creates it if needed, so the key check guards only the removal, not the
		// file itself.
		SharedPreferences settings = oContext.getSharedPreferences(fileAddressKey, Context.MODE_PRIVATE);
	    if (settings.contains(fileAddressKey)) 
	    {
	    	SharedPreferences.Editor prefsEditor = settings.edit();
	    	prefsEditor.remove(fileAddressKey);
	    	prefsEditor.commit();
	    }
	}
	
	public static void clearDeviceAddress(Context  oContext)
	{
		// remove preference for last set bluetooth address
		SharedPreferences settings = oContext.getSharedPreferences(BT_ADDRESS_KEY, Context.MODE_PRIVATE);
	    if (settings.contains(BT_ADDRESS_KEY)) 
	    {
	    	SharedPreferences.Editor prefsEditor = settings.edit();
	    	prefsEditor.remove(BT_ADDRESS_KEY);
	    	prefsEditor.commit();
	    }
	}
	
	public static int getConnectionMethod(Context  oContext, String sAddress)
	{
		String fileAddressKey = BT_CONNECTION_PREF_KEY + sAddress;
		SharedPreferences settings = oContext.getSharedPreferences(fileAddressKey, Context.MODE_PRIVATE);
		if (settings.contains(fileAddressKey)) 
	    {
	        // The -1 default cannot be hit here because contains() has already passed; it matches
	        // the absent-key result below.
	        return settings.getInt(fileAddressKey, -1);
	    }
		return -1;
	}
	
	public static String getDeviceAddress(Context  oContext)
	{
		// read preference for last set bluetooth address
		SharedPreferences settings = oContext.getSharedPreferences(BT_ADDRESS_KEY, Context.MODE_PRIVATE);
		if (settings.contains(BT_ADDRESS_KEY)) 
	    {
	        return settings.getString(BT_ADDRESS_KEY, "");
	    }
		// Callers can tell a missing address (null) from a stored empty string, because the ""
		// default is returned only when the key exists.
		return null;
	}
	
	public static boolean hasConnectionMethod(Context  oContext, String sAddress)
	{
		String fileAddressKey = BT_CONNECTION_PREF_KEY + sAddress;
		SharedPreferences settings = oContext.getSharedPreferences(fileAddressKey, Context.MODE_PRIVATE);
		return settings.contains(fileAddressKey);
	}
	
	public static boolean hasDeviceAddress(Context  oContext)
	{
		// check preference for last set bluetooth address
		SharedPreferences settings = oContext.getSharedPreferences(BT_ADDRESS_KEY, Context.MODE_PRIVATE);
		return settings.contains(BT_ADDRESS_KEY);
	}
	
	public static void storeConnectionMethod( Context  oContext, String sAddress, int connectionMethod )
	{
		// store connection method for this address
		String fileAddressKey = BT_CONNECTION_PREF_KEY + sAddress;
		SharedPreferences settings = oContext.getSharedPreferences(fileAddressKey, Context.MODE_PRIVATE);
	    // Writes only for a non-null address, and only when the key is missing or holds a
	    // different int, so repeated stores of the same value do no disk write.
	    if (sAddress != null && (!settings.contains(fileAddressKey) || settings.getInt(fileAddressKey, -1) != connectionMethod)) 
	    {
	    	SharedPreferences.Editor prefsEditor = settings.edit();
	    	prefsEditor.putInt(fileAddressKey, connectionMethod);
	    	prefsEditor.commit();
	    }
	}
	
	public static void storeDeviceAddress(Context  oContext, String sAddress)
	{
		// store preference for last set bluetooth address
		SharedPreferences settings = oContext.getSharedPreferences(BT_ADDRESS_KEY, Context.MODE_PRIVATE);
	    // Same rule as for the connection method: null is never stored, and an identical string is
	    // not rewritten.
	    if (sAddress != null && (!settings.contains(BT_ADDRESS_KEY) || !sAddress.equals(settings.getString(BT_ADDRESS_KEY, "")))) 
	    {
	    	SharedPreferences.Editor prefsEditor = settings.edit();
	    	prefsEditor.putString(BT_ADDRESS_KEY, sAddress);
	    	prefsEditor.commit();	    	
	    }
	}
}
