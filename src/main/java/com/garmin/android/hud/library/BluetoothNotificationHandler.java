/*
 * Turns system Bluetooth broadcasts into state changes on the service and into client
 * notifications. Adapter on/off events tear down or resume a pending connection or search.
 * Discovery events report each found device once, then repeats as updates, and at the end report
 * bonded devices that discovery never saw. A bond-in-progress for the device being connected
 * triggers automatic pairing confirmation. It works directly on the service's package-visible
 * fields and uses the service's monitor where state is checked and changed together.
 */
package com.garmin.android.hud.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmin.android.hud.library.IHardwareNotification.HardwareStatus;
import com.garmin.android.hud.library.IHardwareNotification.HardwareStatusReason;

import java.util.Iterator;

class BluetoothNotificationHandler extends BroadcastReceiver
{
	private final AndroidBluetoothHardwareInterfaceService parent;

	public BluetoothNotificationHandler(AndroidBluetoothHardwareInterfaceService parent)
	{
		this.parent = parent;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (this.parent.log != null) this.parent.log.logI(AndroidBluetoothHardwareInterfaceService.TAG, "BluetoothNotificationHandler.onReceive(...): Action:" + action);
        
        // When the bluetooth state has changed
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) ) {
        	
        	// A missing extra yields ERROR, which matches no case and is ignored.
        	int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        	
            if (this.parent.log != null) this.parent.log.logI(AndroidBluetoothHardwareInterfaceService.TAG, "Bluetooth state changed: " + state );
            
	        switch( state ) {
	            
	            case BluetoothAdapter.STATE_OFF:
	        		// Uses the same monitor as the service's synchronized methods, so the state
	        		// checks and the disconnect below run as one step.
	        		synchronized (this.parent) {

	        			if (this.parent.getState() == ConnectionState.STATE_CONNECTING || this.parent.getState() == ConnectionState.STATE_CONNECTED
	        					|| this.parent.getState() == ConnectionState.STATE_START_CONNECTING)
	        			{
	        				// START_CONNECTING means a retry may be queued. It is cancelled so the
	        				// radio is not retried while off.
	        				if (this.parent.getState() == ConnectionState.STATE_START_CONNECTING)
	        				{
	        					this.parent.cancelRetryCycle();
	        				}
	        				// We are connected but bluetooth turned off, disconnect the device
	        				this.parent.deviceDisconnect(DisconnectReason.CONNECTION_LOST);
	        				this.parent.setState(ConnectionState.STATE_WAITING_BLUETOOTH_STATE);
	        			}
	        		}

	        		// Sent on every OFF, whatever the state. It assumes a handler was set by
	        		// connect or search before the receiver was registered.
	        		this.parent.hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_STATUS_CHANGED, HardwareStatusReason.WAS_TURNED_OFF);

	                break;
	
	            case BluetoothAdapter.STATE_ON:
	            	this.parent.hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_STATUS_CHANGED, HardwareStatusReason.WAS_TURNED_ON);
	            	
	            	// A search that was waiting for the radio restarts discovery. A waiting
	            	// connection goes through the retry path, which calls deviceConnect().
	            	if (this.parent.getState() == ConnectionState.STATE_WAITING_BLUETOOTH_STATE_FOR_SEARCH)
	    			{
	    				this.parent.searchForClientDevices();
	    			}
	    			else if (this.parent.getState() == ConnectionState.STATE_WAITING_BLUETOOTH_STATE)
	    			{
	    				this.parent.handleConnectionRetry();
	    			}
	    			
	                break;
	
	            case BluetoothAdapter.STATE_TURNING_OFF:
	            	this.parent.hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_STATUS_CHANGED, HardwareStatusReason.IS_TURNING_OFF);
	                break;
	
	            case BluetoothAdapter.STATE_TURNING_ON:
	                this.parent.hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_STATUS_CHANGED, HardwareStatusReason.IS_TURNING_ON);
	                break;
	        }
        }        
		/*
		 * When discovery finds a device
		 */
        else if( BluetoothDevice.ACTION_FOUND.equals(action) ) {
        	// Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            
            if (device != null)
            {
                if (this.parent.log != null) {
                	this.parent.log.logI(AndroidBluetoothHardwareInterfaceService.TAG, 
                			"BluetoothNotificationHandler.onReceive(...): Found new device [N: " + 
                			device.getName() + "; M: " + device.getAddress() + 
                			"; C: "+ ((device.getBluetoothClass() == null) ? "null" : device.getBluetoothClass().toString()) + 
                			"; B: " + device.getBondState() + "]"
                			);
                }
            }
            else {
            	if (this.parent.log != null)
            	{
                	this.parent.log.logW(AndroidBluetoothHardwareInterfaceService.TAG, 
                			"BluetoothNotificationHandler.onReceive(...): no device attached to parcelable: " + 
                     		BluetoothDevice.EXTRA_DEVICE.toString());
            	}
            }
            
            // Devices found outside a search state are only logged, never reported.
            if (device != null) {
        	
	            // Only report devices while searching
	            if( this.parent.isSearchingState() ) {
	            	
	            	String address = device.getAddress();
	            	
	            	if (address != null)
	            	{
		            	// Build the device info to report
	            		HudClientDeviceInfo deviceInfo = new HudClientDeviceInfo();
	            		deviceInfo.setAvailable(true);
	            		deviceInfo.setPaired(device.getBondState() == BluetoothDevice.BOND_BONDED);
	            		deviceInfo.setUniqueAddress(address);
	
	            		String name = device.getName();
	            		deviceInfo.setName(name != null ? name : "");

	            		// Lowercased only for matching. The reported info keeps the address as the
	            		// system gave it.
	            		address = address.toLowerCase();
	            		
	            		boolean isNew = true;
	            		
	            		// Matching ignores case. For example, the same device found twice in one
	            		// search produces newDeviceAvailable() first and updateDeviceInfo() the
	            		// second time.
	            		if (this.parent.alreadyReportedDevices != null && this.parent.alreadyReportedDevices.size() > 0)
	            		{
	            			Iterator iter = this.parent.alreadyReportedDevices.iterator();
	            			
	            			while (iter.hasNext())
	            			{
	            				String reportedAddress = ((HudClientDeviceInfo)iter.next()).getUniqueAddress();
	            				if (reportedAddress != null)
	            				{
                    				if (address.compareToIgnoreCase(reportedAddress) == 0)
                    				{
                            			isNew = false;
                            			break;
                    				}
	            				}
	            			}
	            		}
	            		
	            		if (isNew)
	            		{   
	            			this.parent.hardwareNotificationHandler.newDeviceAvailable(deviceInfo);
	            			if (this.parent.alreadyReportedDevices != null) this.parent.alreadyReportedDevices.add(deviceInfo);
	            		}
	            		else
	            		{
	            			this.parent.hardwareNotificationHandler.updateDeviceInfo(deviceInfo);
	            		}
	            		
	            		// A bonded device seen by discovery is removed here, so the
	            		// discovery-finished step does not report it a second time.
	            		if (this.parent.alreadyPairedDevices != null && this.parent.alreadyPairedDevices.size() > 0)
	            		{
	            			try {
	            			
								Iterator iter = this.parent.alreadyPairedDevices.iterator();
								while (iter.hasNext())
								{
									HudClientDeviceInfo pairedDevice = ((HudClientDeviceInfo)iter.next());
				            		String pairedDeviceAddress = pairedDevice.getUniqueAddress();
				            		
				            		if (pairedDeviceAddress != null && address.compareToIgnoreCase(pairedDeviceAddress) == 0)
				            		{
				            			// Already paired device was found by the discovery, do not report it again
				            			iter.remove();
				            		}
								}
	            			}
	            			catch (Exception e)
	            			{
	            				if (this.parent.log != null)
	            				{
	            					this.parent.log.logE(AndroidBluetoothHardwareInterfaceService.TAG, "BluetoothNotificationHandler.onReceive(...): Exception while checking for already paired devices: " + e.getMessage());
	            				}
	            			}
	            		}
	            	}
	            	else if (this.parent.log != null)
	            	{
	            			this.parent.log.logE(AndroidBluetoothHardwareInterfaceService.TAG, "BluetoothNotificationHandler.onReceive(...): The device reports null MAC address");
	            	}
	            }
            }
        }
		/*
		 * When discovery starts
		 */
        else if( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) ) {
        	
            // When a new discovery starts after a finished one, switch back to discovering
        	if (this.parent.getState() == ConnectionState.STATE_END_DISCOVERING) {
        		this.parent.setState(ConnectionState.STATE_DISCOVERING);
            	this.parent.hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_SEARCH_STATUS_CHANGED, HardwareStatusReason.STARTED);
        	}
        }
		/*
		 * When discovery finishes
		 */
        else if( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) ) {	       

            // When discovery is finished, report the paired devices that were not found
        	if (this.parent.alreadyPairedDevices != null)
        	{
            	if (this.parent.alreadyPairedDevices.size() > 0)
            	{
            		Iterator iter = this.parent.alreadyPairedDevices.iterator();
            		while (iter.hasNext())
            		{
            			this.parent.hardwareNotificationHandler.newDeviceAvailable((HudClientDeviceInfo)iter.next());
            		}
            	}
        		this.parent.alreadyPairedDevices.clear();
        		this.parent.alreadyPairedDevices = null;
        	}
        	
    		// ENDED is always sent, but the state moves to END_DISCOVERING only if a search was
    		// still active.
    		if (this.parent.isSearchingState()) this.parent.setState(ConnectionState.STATE_END_DISCOVERING);
        	this.parent.hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_SEARCH_STATUS_CHANGED, HardwareStatusReason.ENDED);
        }
		/*
		 * When the connecting device starts bonding
		 */
        else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
        	
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            
        	// Acts only when the bonding device is the one being connected and the bond state is
        	// BONDING. A missing extra reads as ERROR.
        	if (device != null && this.parent.bluetoothDevice != null && device.equals(this.parent.bluetoothDevice)
        			&& intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR) == BluetoothDevice.BOND_BONDING	
        	) {
        		this.parent.dismissDialog(device);
            }
        
        }
    }

}
