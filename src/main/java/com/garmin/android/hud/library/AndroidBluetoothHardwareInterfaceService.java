/*
 * Keeps a Bluetooth link to one stored client device and runs discovery of nearby devices, all
 * driven by a single connectionState value. connect() calls init(false), which registers the
 * broadcast receiver. It then calls deviceConnect(), which reads the stored address and starts a
 * ConnectThread. doneConnecting() then hands the socket to connected(), which starts a
 * ConnectedThread. Failures and losses reported by those threads arm a retry cycle that
 * ConnectionRetryHandler replays through handleConnectionRetry(). searchForClientDevices(handler)
 * calls init(true) and starts discovery, whose results BluetoothNotificationHandler reports. The
 * retry handler and the receiver lock this object and change its package-visible fields, so public
 * entry points are synchronized on it.
 */
package com.garmin.android.hud.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garmin.android.hud.library.IHardwareNotification.HardwareStatus;
import com.garmin.android.hud.library.IHardwareNotification.HardwareStatusReason;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class AndroidBluetoothHardwareInterfaceService implements
		ConnectThread.Listener, ConnectedThread.Listener,
		IHardwareInterface {

	static final String TAG = "AndroidBtHw";
	
	/**
	 * Base unit of the back-off: the delay is the retry count squared times this value.
	 */
	private static final int CONNECTION_RETRY_TIMEOUT 	   = 1000; 			// Milliseconds
	/**
	 * Length of the window after the first failure in which retries are queued with no delay (30
	 * minutes).
	 */
	private static final int INITIAL_AGRESSIVE_RETRY_DURATION = 30 * 60 * 1000;	// Milliseconds
	/**
	 * Upper bound for a back-off delay (10 minutes).
	 */
	private static final int MAX_RETRY_TIMEOUT 	   =  60 * 1000 * 10;	// Milliseconds
	/**
	 * The message code queued on retryHandler; cancelRetryCycle() removes pending messages by this
	 * code.
	 */
	private static final int CONNECTION_RETRY_MESSAGE =  0;
	
	// Member fields
	private Context appContext;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Package-visible so the receiver can match bond-state broadcasts against the device being
     * connected.
     */
    BluetoothDevice bluetoothDevice = null;
    private BluetoothNotificationHandler broadcastReceiver = null;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    
    /**
     * Set by connect() or searchForClientDevices(handler) before init() runs, because init() and
     * the receiver call it without a null check.
     */
    IHardwareNotification hardwareNotificationHandler;
	
    private ConnectionState connectionState;
    
    private ByteBuffer availableData;
    
    IEngineLogger log = null;
    
    /**
     * Holds this service only weakly, so queued retry messages do not keep the service alive.
     */
    private final ConnectionRetryHandler retryHandler = new ConnectionRetryHandler(this);
    private int connectionRetryCount = 0;
    private long connectionRetryStartTime = 0;
    
    /**
     * Paired devices not yet seen by the current discovery; null when there were none. The
     * receiver removes entries as it finds them.
     */
    List alreadyPairedDevices = null;
    /**
     * Devices already passed to newDeviceAvailable() during the current search, used by the
     * receiver to detect repeats.
     */
    List alreadyReportedDevices = null;
	
	public AndroidBluetoothHardwareInterfaceService(Context appContext)
	{
		this.appContext = appContext;
		// Every instance starts idle, so the first connect() or search passes its state check.
		setState(ConnectionState.STATE_NONE);
	}
	
	/**
	 * Resets both counters so the next enableRetryCycle() opens a new 30-minute window, and drops
	 * any retry that is still queued.
	 */
	final void cancelRetryCycle()
	{
		if (this.log != null) this.log.logI(TAG, ".cancelRetryCycle(): Stop \"Connection Retry Message\"! Connection retry duration: [" + ((System.currentTimeMillis()-connectionRetryStartTime) / 1000.0) + "] seconds");
		connectionRetryCount = 0;
		connectionRetryStartTime = 0;
		retryHandler.removeMessages(CONNECTION_RETRY_MESSAGE); 
	}
    
    private void connected(BluetoothSocket socket, BluetoothDevice bluetoothDevice)
    {
    	if (this.log != null) this.log.logI(TAG, ".connected(...)");
    	
    	// Only a pending connect may be completed. A result that arrives while disconnecting is
    	// silently dropped, and any other state throws.
    	if (getState() == ConnectionState.STATE_CONNECTING)
    	{
    		cancelRetryCycle();
    		
    		// Stops any previous ConnectedThread. connectThread was already nulled by
    		// doneConnecting(), so the thread that produced this socket is not cancelled.
    		deviceDisconnect(DisconnectReason.INTERNAL_USE);
    		
			// Get the received Bluetooth device
			this.bluetoothDevice = bluetoothDevice;
		    
		    // Start ConnectedThread to get connection data from the remote party
		    connectedThread = new ConnectedThread(socket, this, this.log);
		    // The state is set before the thread starts, so the thread's first callbacks already
		    // see CONNECTED.
		    setState(ConnectionState.STATE_CONNECTED);
		    connectedThread.start();
		    
			this.hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_CONNECTED, HardwareStatusReason.CLIENT_DEVICE_STORED);
    	}
    	else if (getState() != ConnectionState.STATE_DISCONNECTING)
    	{
    		throw new WrongStateOrCallParameters("Current state: \""+getState().toString()+"\"");
    	}
    }
    
    /**
     * Connects to the address stored in shared preferences. With none stored, the receiver and
     * adapter are released, the state goes back to NONE and the client is told the device is
     * missing.
     */
    private void deviceConnect()
    {
    	if (this.log != null) this.log.logI(TAG, ".deviceConnect()");
    	String address = SharedPreferencesHelper.getDeviceAddress(this.appContext);
    	
    	if (address != null)
    	{
    		// Disconnect the current device, if it is already connected...
    		deviceDisconnect(DisconnectReason.INTERNAL_USE);
		    
			// Get the BLuetoothDevice object
			bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
			
			// The call below, together with getRemoteDevice above, needs an initialised adapter.
			// Every path that reaches here runs init() or finds bluetoothAdapter already set.
			if (this.log != null) this.log.logI(TAG, ".deviceConnect(): Connecting to: " + bluetoothDevice.toString() + "; Address: " + address);
			
			// Connect device
		    connectThread = new ConnectThread(appContext, bluetoothDevice, this, this.log);
		    
		    // A running discovery would compete with the connection attempt for the radio.
		    if (bluetoothAdapter.isDiscovering())
		    {
		    	bluetoothAdapter.cancelDiscovery();
		    }
		    
		    // doneConnecting() accepts the socket only in CONNECTING, so this state must be set
		    // before the thread can report back.
		    setState(ConnectionState.STATE_CONNECTING);
		    connectThread.start();
    	}
    	else {
    		if (this.log != null) this.log.logW(TAG, ".deviceConnect(): No stored device to connect!");
    		term();
    		setState(ConnectionState.STATE_NONE);
    		hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_DISCONNECTED, HardwareStatusReason.CLIENT_DEVICE_MISSING);
    	}
    }
    
    /**
     * With INTERNAL_USE the state is left as DISCONNECTING, or unchanged if no thread existed, and
     * the caller sets the next state. Every other reason ends in NONE.
     */
    final void deviceDisconnect(DisconnectReason reason)
    {
    	if (this.log != null) this.log.logI(TAG, ".deviceDisconnect(" + reason.toString() + ")");
    	
		// Captured before DISCONNECTING is set, so the client is notified only if something was
		// actually in progress.
		ConnectionState prevState = getState();
	
		if (connectThread != null || connectedThread != null)
		{
			setState(ConnectionState.STATE_DISCONNECTING);
		
	    	if (connectThread != null) {
		        if (this.log != null) this.log.logI(TAG, ".deviceDisconnect(): Stop ConnectThread");
		        connectThread.cancel();
		        connectThread = null;
	    	}
			
	    	if (connectedThread != null) {
		        if (this.log != null) this.log.logI(TAG, ".deviceDisconnect(): Stop ConnectedThread");
		        connectedThread.cancel();
		        connectedThread = null;
	    	}
		}
		
		bluetoothDevice = null;
		
		if (reason != DisconnectReason.INTERNAL_USE)
		{
			setState(ConnectionState.STATE_NONE);
			
			if (prevState != ConnectionState.STATE_NONE) {
				notifyClient(reason);
			}
		}
    }
    
    /**
     * Answers a bond request through reflective calls on BluetoothDevice. It returns what
     * setPairingConfirmation reported, and false if any reflective call throws.
     */
    final boolean dismissDialog(BluetoothDevice bluetoothDevice) {
    	boolean result = false;
    	
        try {
        	// Automatically confirm the pairing and disable the
        	// confirm dialog, in order to disable the system pairing
        	// pop-up.
        	bluetoothDevice.getClass().getMethod("setTrust", boolean.class).invoke(bluetoothDevice, true);
            result = ((Boolean)this.bluetoothDevice.getClass().getMethod("setPairingConfirmation", boolean.class).invoke(this.bluetoothDevice, true)).booleanValue();
        }
        catch (Exception exception) {}
        
        return result;
    }
    
    /**
     * The first call in a cycle (count 0) starts the window at count 1. Later calls reuse the
     * window, and handleConnectionRetry() raises the count.
     */
    private void enableRetryCycle()
    {
		// Enable connection retry cycle...
		if (this.connectionRetryCount <= 0)
		{
			if (this.log != null) this.log.logI(TAG, ".enableRetryCycle(): Enable connection retry cycle!");
			connectionRetryStartTime = System.currentTimeMillis();
			connectionRetryCount = 1;
		}
		
		int delayTime = getNextRetryTimeout();
		if (this.log != null) this.log.logI(TAG, ".enableRetryCycle(): Enqueue \"Connection Retry Message\" after: " + delayTime + " ms; [" + ((System.currentTimeMillis()-connectionRetryStartTime) / 1000.0) + "] seconds");
		retryHandler.sendEmptyMessageDelayed(CONNECTION_RETRY_MESSAGE, delayTime);
    }
	
	/**
	 * Returns 0 while the window is still within INITIAL_AGRESSIVE_RETRY_DURATION, so retries are
	 * immediate. After that it grows as count squared in seconds. For example, count 3 gives 9 ×
	 * 1000 = 9000 ms, and count 25 gives 625000 ms, which is capped to 600000.
	 */
	private int getNextRetryTimeout()
	{
		int retTimeout = 0;
		
		long duration = System.currentTimeMillis() - connectionRetryStartTime;
		if (duration > INITIAL_AGRESSIVE_RETRY_DURATION)
		{
			long power = connectionRetryCount <= 0 ? 1 : connectionRetryCount;
			retTimeout = ((int)(Math.pow(power, 2.0))) * CONNECTION_RETRY_TIMEOUT;
			if (retTimeout > MAX_RETRY_TIMEOUT) retTimeout = MAX_RETRY_TIMEOUT;
		}
		
		return retTimeout;
	}
    
    final ConnectionState getState() {
        return connectionState;
    }    

    private void hardwareStatus (HardwareStatus status, HardwareStatusReason reason)
    {
    	if (this.log != null) this.log.logI(TAG, ".hardwareStatus(...) - Notify client: Status["+status.toString()+"]; Reason["+reason.toString()+"]");
    	hardwareNotificationHandler.hardwareStatus(status, reason);
    }
    
    /**
     * Returns false when the adapter exists but is off. The receivers stay registered, so the
     * later STATE_ON broadcast resumes the work. Throws BluetoothDeviceNotAvailableException when
     * there is no adapter, and InternalFailException when the enable request cannot be launched.
     * Both throw paths leave the state at NONE.
     */
    private boolean init(boolean isForDiscovery)
    {
    	boolean retValue = true;
    	
    	if (this.log != null) this.log.logI(TAG, ".init()");
    	
    	// Initialize the bluetooth variables
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // The device does not have support for bluetooth
        if( bluetoothAdapter == null ) 
        {
            if (this.log != null) this.log.logI(TAG, ".init(): Bluetooth device missing...?!");
            
            setState(ConnectionState.STATE_NONE);
            
    		hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_DISCONNECTED, HardwareStatusReason.NOT_AVAILABLE);
    		
    		throw new BluetoothDeviceNotAvailableException (this);
        }
        
        if (this.log != null) this.log.logI(TAG, ".init(): Register for bluetooth notifications: [" + (isForDiscovery ? "DISCOVERY" : "CONNECTED") + "]" );
        
        // Initialize the bluetooth manager receiver
        this.broadcastReceiver = new BluetoothNotificationHandler(this);
        
        // Register the broadcast receiver
        if (isForDiscovery)
        {
        	appContext.registerReceiver(this.broadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        	appContext.registerReceiver(this.broadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            appContext.registerReceiver(this.broadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        else {
            // Connect mode listens for bond changes so the receiver can confirm pairing of the
            // device being connected.
            appContext.registerReceiver(this.broadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
        
        // Get notified when bluetooth is turned on or off in order
        // to set the status correctly
        appContext.registerReceiver(this.broadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        
        // Notify the user to enable bluetooth if it is disabled
        if( !bluetoothAdapter.isEnabled() ) 
        {
            if (this.log != null) this.log.logI(TAG, ".init(): Bluetooth is not enabled. Request system to notify user...");
            
    		// Launch the enable bluetooth intent, which allows the user
            // to enale/disble bluetooth
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            
            try {
            	setState(ConnectionState.STATE_WAITING_BLUETOOTH_STATE);
            	// The context may not be an Activity, which requires starting the activity as a
            	// new task.
            	enableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	appContext.startActivity(enableIntent);
            }
            catch (Exception e) {
            	if (this.log != null) this.log.logE(TAG, ".init(): Activate Bluetooth Intent exception:" + e.getMessage());
            	setState(ConnectionState.STATE_NONE);
        		throw new InternalFailException(this);
            }
            
    		hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_DISCONNECTED, HardwareStatusReason.NOT_ENABLED);	

            retValue = false;
        }
        
        return retValue;
    }
    
    /**
     * Covers every connect-side state. disconnect() uses it to choose between tearing down a link
     * and stopping a search.
     */
    private boolean isConnectionState()
    {
    	return connectionState == ConnectionState.STATE_START_CONNECTING || connectionState == ConnectionState.STATE_WAITING_BLUETOOTH_STATE || connectionState == ConnectionState.STATE_CONNECTING || connectionState == ConnectionState.STATE_CONNECTED || connectionState == ConnectionState.STATE_DISCONNECTING;
    }
    
    final boolean isSearchingState()
    {
    	return connectionState == ConnectionState.STATE_START_DISCOVERING || connectionState == ConnectionState.STATE_DISCOVERING || connectionState == ConnectionState.STATE_WAITING_BLUETOOTH_STATE_FOR_SEARCH || connectionState == ConnectionState.STATE_END_DISCOVERING;
    }

    private void notifyClient(DisconnectReason reason)
    {
    	if (this.log != null) this.log.logI(TAG, ".notifyClient(" + reason.toString() + ")");
    	
		// Only DEVICE_DISCONNECTED is ever reported from here. The reason maps to the client
		// reason, and an unmapped value falls back to UNKNOWN.
		if (reason != DisconnectReason.INTERNAL_USE && hardwareNotificationHandler != null)
		{
			HardwareStatus hwStatus = HardwareStatus.DEVICE_DISCONNECTED;
			HardwareStatusReason hwReason = HardwareStatusReason.UNKNOWN;
			
	        switch (reason)
	        {
	            case USER_REQUEST:           	// by the user
	            	hwReason = HardwareStatusReason.USER_REQUEST;
	                break;
	
	            case CANNOT_CONNECT:         	// from a failed connection attempt
	            	hwReason = HardwareStatusReason.CLIENT_DEVICE_NOT_AVAILABLE;
	                break;
	
	            case CONNECTION_LOST:        	// from an existing connection being lost
	            	hwReason = HardwareStatusReason.LOST_CONNECTION;
	                break;
	
	            case INTERNAL_USE:
	                return;
	
	            default:
	            	if (this.log != null) this.log.logE(TAG, ".notifyClient(...): Unhandled DisconnectReason" + reason.toString());
	                break;
	        }
	        
	        hardwareStatus(hwStatus, hwReason);
	    }
    }
    
    /**
     * Requires bluetoothAdapter to be set. It is reached from the public search method after
     * init(true), or from the receiver when Bluetooth turns on.
     */
    final void searchForClientDevices()
    {
    	if (this.log != null) this.log.logI(TAG, ".searchForClientDevices()[Internal]");
    	
    	if(bluetoothAdapter.isDiscovering())
		{
	        if (this.log != null) this.log.logI(TAG, ".searchForClientDevices()[Internal]: Bluetooth device searching, cancel discovering!");
			// If there is already a search going on - cancel it
	        bluetoothAdapter.cancelDiscovery();
		}
	    
	    // Set the UI to searching!
		setState(ConnectionState.STATE_DISCOVERING);
		hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_SEARCH_STATUS_CHANGED, HardwareStatusReason.STARTED);
	    
		List tmpList = this.retrievePairedClientDevices();
		// An empty paired list is stored as null, so the receiver and discovery-finished handling
		// skip it.
		alreadyPairedDevices = tmpList.size() == 0 ? null : tmpList;
		
		alreadyReportedDevices = new LinkedList();
		
    	if (this.log != null) this.log.logI(TAG, ".searchForClientDevices(): Start bluetooth client devices discovery");
	    
		// Start a new search
		bluetoothAdapter.startDiscovery();
    }
    
    /**
     * Not synchronized itself. Callers hold the monitor or run on a callback path.
     */
    final void setState(ConnectionState state)
    {
        if (this.log != null) this.log.logI(TAG, "State changed from [" + this.connectionState + "] to -> [" + state + "]");
        this.connectionState = state;
    }

    /**
     * Unregisters the receiver and forgets the adapter, so the next connect or search must call
     * init() again.
     */
    private void term ()
    {
    	if (bluetoothAdapter != null)
    	{
            if (this.log != null) this.log.logI(TAG, ".term(): Unregistering from Bluetooth state notification");
            
	    	// Unregister the broadcast receiver
	    	if (this.broadcastReceiver != null) 
	    	{
	    		appContext.unregisterReceiver(this.broadcastReceiver);
	    		this.broadcastReceiver = null;
	    	}
	    	
	    	bluetoothAdapter = null;
    	}
    	else
    	{
            if (this.log != null) this.log.logI(TAG, ".term(): Bluetooth is not initialized");
    	}
    }
    
    /**
     * Drops the data when the state is not CONNECTED. An IOException from the thread is only
     * logged, so the caller gets no failure signal.
     */
    private void write(byte[] data)
    {
    	if (this.log != null) this.log.logI(TAG, ".write(...): Data len: [" + data.length + "]");
    	
        ConnectedThread thread;
        
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (connectionState != ConnectionState.STATE_CONNECTED) {
            	if (this.log != null) this.log.logW(TAG, ".write(...): Ignore the write request, no client device connected");
            	return;
            }
            thread = connectedThread;
        }
        // Perform the write unsynchronized
        try
        {
	        thread.write(data);
        }
        catch (IOException e) {
        	if (this.log != null) this.log.logW(TAG, ".write(...): Exception: " + e.getMessage());
        }
    }

    
    //Hardware interface methods
    //--------------------------

	@Override
	public void clearDevice()
	{
        SharedPreferencesHelper.clearDeviceAddress(this.appContext);
	}
	
	@Override
	public synchronized void connect(IHardwareNotification notificationHandler)
	{
    	if (this.log != null) this.log.logI(TAG, ".connect(...)");
    	
		// Stopping a search also runs term() and sets NONE, so init(false) below re-registers the
		// receiver for connect-mode broadcasts.
		if (isSearching())
		{
			stopDeviceSearch();
		}

		if (this.connectionState != ConnectionState.STATE_NONE && this.connectionState != ConnectionState.STATE_END_DISCOVERING)
		{
			throw new WrongStateOrCallParameters("Cannot execute connect(...): Expected STATE_NONE for bluetooth connection state, current:  \"" + this.connectionState.toString() + "\"");
		}
		
		if (notificationHandler == null)
		{
			throw new WrongStateOrCallParameters("Cannot execute connect(...): IHardwareNotification parameter cannot be null");
		}
		
		setState(ConnectionState.STATE_START_CONNECTING);
		this.hardwareNotificationHandler = notificationHandler;
		
		if (bluetoothAdapter == null)
		{
			try {
				// Returning false leaves the state at WAITING_BLUETOOTH_STATE, and the STATE_ON
				// broadcast later calls handleConnectionRetry().
				if (!init(false))
				{
					return;
				}
			}
			catch (BluetoothDeviceNotAvailableException bde)
			{
				return;
			}
			catch (InternalFailException ife)
			{
				return;
			}
		}
		else {
	        if (this.log != null) this.log.logI(TAG, ".connect(): The bluetooth was already initialized.");
		}
        
	    deviceConnect();
	}
	
	@Override
	public void connectionFailed(boolean tryAnotherMethod)
	{
		if (this.log != null) this.log.logI(TAG, "ConnectThread.Listener.connectionFailed()");
		
    	// A disconnect in progress cancels the thread, which may itself report a failure that must
    	// not start a retry.
    	if (this.connectionState != ConnectionState.STATE_DISCONNECTING)
    	{
			synchronized (AndroidBluetoothHardwareInterfaceService.this) {

				// Only a live attempt arms a retry. The client is told about the failure either
				// way.
				if (getState() == ConnectionState.STATE_CONNECTING || getState() == ConnectionState.STATE_CONNECTED)
				{
					setState(ConnectionState.STATE_START_CONNECTING);
					enableRetryCycle();
				}

				notifyClient(DisconnectReason.CANNOT_CONNECT);
			}
    	}
	}

	@Override
	public void connectionLost(boolean disconnectAccepted)
	{
		if (this.log != null) this.log.logI(TAG, "ConnectedThread.Listener.connectionLost()");
		
    	// Loss reports during a deliberate disconnect, or after one, are ignored.
    	if (this.connectionState != ConnectionState.STATE_DISCONNECTING && this.connectionState != ConnectionState.STATE_NONE)
    	{
			synchronized (AndroidBluetoothHardwareInterfaceService.this) {

				if (getState() == ConnectionState.STATE_CONNECTING || getState() == ConnectionState.STATE_CONNECTED)
				{
					setState(ConnectionState.STATE_START_CONNECTING);
					enableRetryCycle();
				}

				notifyClient(DisconnectReason.CONNECTION_LOST);
			}
    	}
	}

	@Override
	public synchronized void dataAvailable(ByteBuffer theData)
	{
		if (hardwareNotificationHandler != null)
		{
			// Only the latest buffer is kept. A later callback replaces one the client has not
			// taken yet.
			this.availableData = theData;
			hardwareNotificationHandler.hardwareStatus(HardwareStatus.DEVICE_DATA_AVAILABLE, HardwareStatusReason.UNKNOWN);
		}
	}

	@Override
	public synchronized void disconnect()
	{	
    	if (this.log != null) this.log.logI(TAG, ".disconnect()");
    	
    	// Done first so a queued retry message cannot reconnect after this call.
    	cancelRetryCycle();
    	
    	if (isConnectionState())
		{
	    	deviceDisconnect(DisconnectReason.USER_REQUEST);
		}
    	else if (isSearchingState())
    	{
			stopDeviceSearch ();
    	}
		
		term();
	}

	@Override
	public synchronized void doneConnecting(BluetoothSocket socket, BluetoothDevice bluetoothDevice)
	{
		if (this.log != null) this.log.logI(TAG, "ConnectThread.Listener.doneConnecting(...)");
		
    	// If a disconnect or another state change happened during the attempt, the new socket is
    	// ignored.
    	if (connectionState == ConnectionState.STATE_CONNECTING) // if no other alternative happened
    	{
    		// Cleared before connected() so its internal disconnect does not cancel the thread
    		// that delivered this socket.
    		this.connectThread = null;
    		connected(socket, bluetoothDevice);
    	}
	}

	@Override
	public HudClientDeviceInfo getDevice()
	{
        HudClientDeviceInfo deviceInfo = null;
        
        // Returns null when no address is stored. The info carries only the address, because
        // setDevice() stores nothing else.
        if (hasDevice())
        {
        	deviceInfo = new HudClientDeviceInfo();
        	deviceInfo.setUniqueAddress(SharedPreferencesHelper.getDeviceAddress(this.appContext));
        }
        
		return deviceInfo;
	}
	
	/**
	 * Runs from the retry handler and from the STATE_ON broadcast. It re-enters the same monitor
	 * the handler already holds.
	 */
	public void handleConnectionRetry() {
		
		synchronized (this) {
			// The count grows only after the quick-retry window, so getNextRetryTimeout() keeps
			// returning 0 until then.
			if (this.connectionRetryCount > 0 && ((System.currentTimeMillis() - connectionRetryStartTime) > INITIAL_AGRESSIVE_RETRY_DURATION)) {
				connectionRetryCount++;
			}
			
			deviceConnect();
		}
	}
	
	@Override
	public boolean hasDevice()
	{
        return SharedPreferencesHelper.hasDeviceAddress(this.appContext);
	}

	@Override
	public synchronized boolean isConnected()
	{
		return connectionState == ConnectionState.STATE_CONNECTED;
	}

	@Override
	public synchronized boolean isSearching()
	{
		return isSearchingState();
	}

	@Override
	public List retrievePairedClientDevices()
	{
		List devices = new LinkedList();
		
        // Get the local Bluetooth adapter
        BluetoothAdapter localAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if (localAdapter != null)
        {
	        // Get a set of currently paired devices
	        Set<BluetoothDevice> pairedDevices = localAdapter.getBondedDevices();
	        
	        // If there are paired devices, add each one to the list
	        if (pairedDevices.size() > 0) {
	        	if (this.log != null) this.log.logI(TAG, ".searchForClientDevices()[Internal]: Found [" + pairedDevices.size() + "] already paired devices." );
	            for (BluetoothDevice device : pairedDevices) {
	            	HudClientDeviceInfo deviceInfo = new HudClientDeviceInfo();
	            	// Bonded devices are listed as not available, because discovery has not seen
	            	// them.
	            	deviceInfo.setAvailable(false);
	            	deviceInfo.setPaired(device.getBondState() == BluetoothDevice.BOND_BONDED);
	            	deviceInfo.setUniqueAddress(device.getAddress());
	            	deviceInfo.setName(device.getName());
	            	if (this.log != null) this.log.logI(TAG, ".retrievePairedClientDevices()[Internal]: Found already paired device: Name[" + deviceInfo.getName() + "]; Mac: [" + deviceInfo.getUniqueAddress() + "]");

	            	devices.add(deviceInfo);
	            }
	        }
        }

		return devices;
	}

	@Override
	public synchronized void searchForClientDevices(IHardwareNotification notificationHandler)
	{
		if (this.log != null) this.log.logI(TAG, ".searchForClientDevices(...)");
		
		// A new search is allowed from NONE or while a search is already in any of its states.
		if (this.connectionState != ConnectionState.STATE_NONE && !isSearchingState())
		{
			throw new WrongStateOrCallParameters("Cannot execute connect(...): Expected STATE_NONE for bluetooth connection state, current:  \"" + this.connectionState.toString() + "\"");
		}
		
		if (notificationHandler == null)
		{
			throw new WrongStateOrCallParameters("Cannot execute connect(...): IHardwareNotification parameter cannot be null");
		}
		
		setState(ConnectionState.STATE_START_DISCOVERING);
		this.hardwareNotificationHandler = notificationHandler;
		
		if (bluetoothAdapter == null)
		{
			try {
				if (!init(true))
				{
					// Overrides the WAITING_BLUETOOTH_STATE that init set, so STATE_ON restarts
					// the search instead of a connection.
					setState(ConnectionState.STATE_WAITING_BLUETOOTH_STATE_FOR_SEARCH);
					return;
				}
			}
			catch (BluetoothDeviceNotAvailableException bde)
			{
				return;
			}
			catch (InternalFailException ife)
			{
				return;
			}
		}
		else {
	        if (this.log != null) this.log.logI(TAG, ".searchForClientDevices(): The bluetooth was already initialized.");
		}
		
		searchForClientDevices();
	}

	@Override
	public synchronized void send(ByteBuffer data)
	{
        // The whole backing array is sent, ignoring position and limit. array() throws for
        // read-only or non-array-backed buffers.
        if (this.log != null) this.log.logI(TAG, ".send(...): data len:" + data.array().length);

		if (getState() == ConnectionState.STATE_CONNECTED)
		{
			write(data.array());
		}
		else
		{
			if (this.log != null) this.log.logW(TAG, ".send(...): Trying to send without being connected");
		}
	}

	@Override
	public synchronized void setDevice(HudClientDeviceInfo deviceInfo)
	{
        if (this.log != null) this.log.logI(TAG, ".setDevice(...) - Name: [" + deviceInfo.getName() + "]; Address: [" + deviceInfo.getUniqueAddress() + "]; Stat: [" + (deviceInfo.isPaired() ? "Paired]" : "Unpaired]"));
        // Only the address is persisted. Name and pairing state are logged but not kept.
        SharedPreferencesHelper.storeDeviceAddress(this.appContext, deviceInfo.getUniqueAddress());
	}

	@Override
	public void setLogger(IEngineLogger engineLogger) {
		
		// The message reads engineLogger's class, so a null logger fails here whenever a logger is
		// already set.
		if (this.log != null) this.log.logI(TAG, ".setLogger(...): New logger registered. " + engineLogger.getClass().getName() + "; Android info: [Release:" + android.os.Build.VERSION.RELEASE + "; SDK: " + android.os.Build.VERSION.SDK_INT + "; Name: " + android.os.Build.MODEL + "]");
		
		// Use the new logger!
		this.log = engineLogger;
	}
	
	@Override
	public synchronized void stopDeviceSearch()
	{
    	if (this.log != null) this.log.logI(TAG, ".stopDeviceSearch()");
		
		if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
		{
	        if (this.log != null) this.log.logI(TAG, ".stopDeviceSearch(): Cancel the current discovery process, if one already in progress!");
	        
	        // Cancel searching, if it is currently going on	        
	        bluetoothAdapter.cancelDiscovery();
		}
		
		// Also drops the adapter and receiver, so a later connect or search initialises again.
		term();

        alreadyPairedDevices = null;
        alreadyReportedDevices = null;
	    
	    // We just cancelled the search, update the UI!
		setState(ConnectionState.STATE_NONE);
	}

	@Override
	public synchronized ByteBuffer takeAvailableData()
	{
		// Returns the last buffer without clearing it, so repeated calls return the same buffer
		// until new data arrives.
		return availableData;
	}
	
	@Override
	public String toString()
	{
		String address = SharedPreferencesHelper.getDeviceAddress(this.appContext);
		// Returns the stored device address, or an empty string when none is stored.
		return address == null ? "" : address;
	}
}
