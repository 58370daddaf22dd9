package com.garmin.android.hud.library;

/**
 * connect() accepts only NONE or END_DISCOVERING. Search states and connection states are grouped
 * by isSearchingState and isConnectionState; NONE is in neither.
 */
enum ConnectionState {
    /**
     * Nothing going on.
     */
    STATE_NONE,
	
	/**
	 * Connection state changed to search state, start discover state
	 */
	STATE_START_DISCOVERING,

	/**
	 * Connection state changed to search state, discovering
	 */
	STATE_DISCOVERING,

	/**
	 * Connection state changed to search state, end discover state
	 */
	STATE_END_DISCOVERING,

	/**
	 * Connection state changed to connecting state, start connecting state
	 */
	STATE_START_CONNECTING,

	/**
	 * Connection state changed to waiting for bluetooth turn on
	 */
	STATE_WAITING_BLUETOOTH_STATE,
	
	/**
	 * Connection state changed to waiting for bluetooth turn on for search
	 */
	STATE_WAITING_BLUETOOTH_STATE_FOR_SEARCH,
	
    /**
     * Now initiating an outgoing connection.
     */
    STATE_CONNECTING,

    /**
     * Now connected to a remote device.
     */
    STATE_CONNECTED,

    /**
     * Now stopping the connection threads.
     */
    STATE_DISCONNECTING
}
