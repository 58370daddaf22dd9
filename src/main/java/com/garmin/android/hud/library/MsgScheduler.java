package com.garmin.android.hud.library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;

import com.garmin.android.hud.library.ICommandResponseListener.CommandStatus;
import com.garmin.android.hud.library.IPackageDeserializer.HudResponse;

/**
 * Worker thread that sends queued commands one at a time. Each send waits for the HUD's
 * acknowledgement or data response before the next command is taken from the queue.
 */
class MsgScheduler extends Thread {
	private final static String TAG = "MsgScheduler"; 
	private static int COMMAND_RESPONSE_TIMEOUT_MS = 2500;
	//The Timeout in milliseconds, while waiting for command ACK(Protocol).
	private static int COMMAND_AKN_TIMEOUT_MS = 1500;
	
	private PackageSerializer serializer = null; 
	private PackageDeserializer deserializer = null;
	private IHardwareInterface hudIface;
	private IEngineLogger log = null;
	private boolean shouldStop = false;
	private ICommandResponseListener commandResponseListener = null;

	/**
	 * Guards expectingCommandResponse. While it is true, responseDataAvailable leaves parsed
	 * responses in the deserializer queue so that validateCommand can take them.
	 */
	private Object syncAid = new Object(); 

	private boolean expectingCommandResponse = false;

	/**
	 * Unless a command expects a response, the filters in enqueue keep at most one queued command
	 * per unique id.
	 */
	private Queue mMsgQueue = new LinkedList();

	/** Keeps a map of all commands previously sent. */
	private HashMap mSentMsgHashMap = new HashMap();

	/** Serialize the access to the queue and map. */
	private Object lock = new Object();
	
	/**
	 * Constructor
	 * @param pIface - The interface from which to retrieve the incoming data.
	 */
	public MsgScheduler(IHardwareInterface pIface) {
		super("MsgScheduler"); 
		this.hudIface = pIface;
		serializer = new PackageSerializer();
		deserializer = new PackageDeserializer();
	}

	/**
	 * Filters the commands already issued, but still waiting in the queue for send. 
	 * After running this method there should be only one command of a given unique type.
	 * 
	 * @param command
	 * @return TRUE if the command should be added to the queue.
	 */
	private boolean filterCurrent(IHudCommand command) {
		synchronized (lock) {
			// LinkedList.iterator() returns a ListIterator, which supports set() so a queued entry
			// can be replaced in place.
			ListIterator iterator = (ListIterator) mMsgQueue.iterator();

			while (iterator.hasNext()) {
				IHudCommand currentCommand = (IHudCommand) iterator.next();
				if (command.getUniqueId() == currentCommand.getUniqueId()) { 
					if (command.shouldBeIgnored(currentCommand)) {
						if (log != null) log.logI(TAG, "Ignored command " + command.toString() + ", already enqueued");
						return false;
					} else {
						if (log != null) log.logI(TAG, "Update command " + command.toString() + " in the queue");
						// The newer command takes over the older one's place in the queue instead
						// of being appended.
						iterator.set(command);
						return false;
					}
				} 
			}
			return true; 
		}
	}    


	/**
	 * Filters the commands already sent to the HUD.
	 * The cache that contains the most recently sent commands is cleared when 
	 * a command block, such as an animation command, arrives. This ensures that 
	 * previous commands will be cleared when the first command in a block arrives.
	 * 
	 * @param command The new command that is being submitted, and which will 
	 * be rejected if it has already been sent to the HUD.
	 * 
	 * @return TRUE if the command should not be rejected, FALSE if it should.
	 */
	private boolean filterSent(IHudCommand command) {
		synchronized (lock) {
			// The map holds the last sent command for each unique id. Only run() adds to it, and
			// only for commands that expect no response.
			IHudCommand cachedCommand = (IHudCommand) mSentMsgHashMap.get(command.getUniqueId());

			if (cachedCommand != null) {
				if (command.shouldBeIgnored(cachedCommand)) {
					if (log != null) log.logI(TAG, "Command " + command.toString() + " already displayed");
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Calculates the timeout for response, if commands response is expected
	 * @param pCurrentCommand - the current processed command
	 * @return the timeout in milliseconds
	 */
	private int getTimeoutRespose(IHudCommand pCurrentCommand)
	{
		// Commands that are not IHudCommandResponse get 0.
		int lTimeoutInMs = 0;
		if (IHudCommandResponse.class.isInstance(pCurrentCommand)) {
			lTimeoutInMs = ((IHudCommandResponse)pCurrentCommand).responseWaitTimeout();
			// Mapping: -2 gives 0 (no wait), -1 gives 2500, any other negative gives 0, and
			// non-negative values pass through (800 stays 800).
			switch(lTimeoutInMs) {
			case IHudCommandResponse.NOT_EXPECTING_RESPONSE_VALUE: // do not wait for a response
				lTimeoutInMs = 0;
				break;
			case IHudCommandResponse.WAIT_RESPONSE_DEFAULT_VALUE: // default response timeout
				lTimeoutInMs = COMMAND_RESPONSE_TIMEOUT_MS;
				break;
			default:
				if (lTimeoutInMs < 0) {
					lTimeoutInMs = 0;
				}
				break;
			}
		}
		return lTimeoutInMs;
	}

	/**
	 * Tests if expects command response.
	 * @param pCurrentCommand - Current command.
	 * @return TRUE if expects command response.
	 */
	private boolean isCommandExpectingResponse(IHudCommand pCurrentCommand)
	{
		return IHudCommandResponse.class.isInstance(pCurrentCommand);
	}

	/**
	 * Tests if should process commands response.
	 * @param pCurrentCommand - Current command.
	 * @return TRUE if should process command response.
	 */
	private boolean isCommandParsingResponse(IHudCommand pCurrentCommand)
	{
		// A command with timeout -2 still expects a response, but it is settled by its
		// acknowledgement alone.
		return (IHudCommandResponse.class.isInstance(pCurrentCommand)
				&& IHudCommandResponse.NOT_EXPECTING_RESPONSE_VALUE != ((IHudCommandResponse)pCurrentCommand).responseWaitTimeout());
	}

	/**
	 * Search and process a HELLO response packet.
	 * @param pResponse 
	 * @return true, if the response is HELLO.
	 */
	private boolean searchHello(HudResponse pResponse) {
		boolean lResult = false;
		// A packet counts as HELLO only with id 5463 and a first little-endian 16-bit value of 3.
		// Any other 5463 packet returns false and is handled as a normal response.
		if (pResponse != null && ProtocolDescriptor.TypicalGarminIop.IOP_HELLO == pResponse.id) {
			int lHelloHWVer = HudUtils.int16ToUnigned(pResponse.data.order(ByteOrder.LITTLE_ENDIAN).getShort());
			lResult = (lHelloHWVer == ProtocolDescriptor.TypicalGarminIop.HUD_HELLO_LOOP_DATA);
			if (lResult && commandResponseListener != null) {
				if (log != null) {
					log.logI(TAG, "HELLO command received!");
				}
				// HELLO is reported with a null command.
				commandResponseListener.onHUDCommandStatus(null, CommandStatus.COMMAND_SEND_OK, null);
			}
		}
		// Returns the payload to the mark set in processIopFrame, so a packet that is not HELLO
		// can be read again from its start.
		pResponse.data.reset();
		return lResult;
	}

	/**
	 * Tests if the sent messages history should be cleared before sending the current command
	 * @param pCurrentCommand
	 * @return true, if it's needed to clear the sent messages history
	 */
	private boolean shouldClearHistory(IHudCommand pCurrentCommand) {
		return PlayAnimationCommand.class.isInstance(pCurrentCommand);
	}

	/**
	 * Validate the current sent command.
	 * @param command - the current sent command
	 */
	private void validateCommand(IHudCommand command)
	{
		// Becomes false once a data packet other than an ACK or NACK arrives, which skips the
		// synthetic processResponse call after the loop.
		boolean bWaitForAck = true;
		boolean bAckOk = false;
		boolean bAckFailed = false;
		CommandStatus lStatus = CommandStatus.UNKNOWN;
		int lTimeoutInMs = 0;
		if (isCommandParsingResponse(command)) {
			lTimeoutInMs = getTimeoutRespose(command);
		} else {
			lTimeoutInMs = COMMAND_AKN_TIMEOUT_MS;
		}
		// IDs above one byte are acknowledged with the extended packet ID
		int lCommandID = (command.getExtId() <= 0xFF) ? command.getExtId() : ProtocolDescriptor.FrameLayout.INSTRUMENT_ID;
		
		//wait for response
		boolean bTimeout = true;
		// Ends on a matching ACK (for a command without data parsing), a matching NACK, a
		// processed response returning COMMAND_SEND_OK, or no packet within the timeout.
		while (!(bAckOk || bAckFailed)) {
			
			HudResponse lRespTmp = deserializer.takeNextResponse(lTimeoutInMs);
			if (lRespTmp == null) {
				// no response within the timeout
				break; 
			}
			// HELLO packets neither end the wait nor clear bTimeout.
			if (searchHello(lRespTmp)) {
				continue;
			}
			// a response other than HELLO arrived
			bTimeout = false;
			switch (lRespTmp.id) {
			case HudConstants.GarminProtocolDescriptor.AckMarker: // acknowledged
				int ackID = -1;
				// A one-byte payload carries an 8-bit id. Otherwise the first two bytes are a
				// little-endian 16-bit id.
				if (lRespTmp.data.capacity() == 1) {
					ackID = HudUtils.int8ToUnigned(lRespTmp.data.get());
				} else {
					ackID = HudUtils.int16ToUnigned(lRespTmp.data.order(ByteOrder.LITTLE_ENDIAN).getShort());
				}
				
				if (ackID == lCommandID) {
					if (commandResponseListener != null) {
						commandResponseListener.onHUDCommandStatus(command, CommandStatus.COMMAND_RECEIVE_ACKNOWLEDGED, null);
					}				
					lStatus = CommandStatus.COMMAND_SEND_OK;
					// An ACK does not end the wait for a command that parses a response. The wait
					// restarts with that command's response timeout.
					if (isCommandParsingResponse(command)) {
						lTimeoutInMs = getTimeoutRespose(command);
					} else {
						bAckOk = true;
					}
				}
				else {
					if (log != null) {
						log.logI(TAG, "Acknoledge from different Instrument ID: received["+ackID+"], expected["+lCommandID+"]");
					} 
				}
				break;
			case HudConstants.GarminProtocolDescriptor.NakMarker: // not acknowledged
				int nackID = -1;
				if (lRespTmp.data.capacity() == 1) {
					nackID = HudUtils.int8ToUnigned(lRespTmp.data.get());
				} else {
					nackID = HudUtils.int16ToUnigned(lRespTmp.data.order(ByteOrder.LITTLE_ENDIAN).getShort());
				}
				
				if (nackID == lCommandID) {
					if (commandResponseListener != null) {
						commandResponseListener.onHUDCommandStatus(command, CommandStatus.COMMAND_RECEIVE_NOT_ACKNOWLEDGED, null);
					}
					bAckFailed = true; 
					lStatus = CommandStatus.COMMAND_RECEIVE_NOT_ACKNOWLEDGED;
					lTimeoutInMs = 0;
					if (log != null) {
						log.logI(TAG, "Not Acknoledge received. For command: " + command.toString());
					}
				}
				else {
					if (log != null) {
						log.logW(TAG, "Not Acknoledge failed. Different Instrument ID: received["+nackID+"], expected["+lCommandID+"]");
					} 
				}
				break;
			default: 
				if (log != null) {
					log.logI(TAG, "Command response for packet ID["+lRespTmp.id+"]");
				}
				bWaitForAck = false;
				if (isCommandParsingResponse(command)) {
					// Any status other than COMMAND_SEND_OK keeps the loop waiting for further
					// packets.
					lStatus = ((IHudCommandResponse)command).processResponse(lRespTmp.id, lRespTmp.size, lRespTmp.data);
					bAckOk = (CommandStatus.COMMAND_SEND_OK == lStatus);
				}
				break;
			}
		}
		if (bTimeout) {
			if (log != null) {
				log.logW("Timeout[" + lTimeoutInMs + "] expired, while waiting for AKN" + command.toString());
			}
			lStatus = CommandStatus.COMMAND_RECEIVE_TIMEOUT;
		} else if (bWaitForAck && isCommandExpectingResponse(command)) {
			if (lStatus == CommandStatus.COMMAND_SEND_OK) {
				lStatus = ((IHudCommandResponse)command).processResponse(HudConstants.GarminProtocolDescriptor.AckMarker, 0, null);
			} else if (lStatus == CommandStatus.COMMAND_RECEIVE_NOT_ACKNOWLEDGED) {
				lStatus = ((IHudCommandResponse)command).processResponse(HudConstants.GarminProtocolDescriptor.NakMarker, 0, null);
			} else if (log != null) {
				log.logW("Timeout[" + lTimeoutInMs + "] expired, while waiting for command data response" + command.toString());
			}
		}
		if (commandResponseListener != null) {
			// The listener gets exactly one final status per sent command. The response object is
			// passed only for IHudCommandResponse commands.
			commandResponseListener.onHUDCommandStatus(command, lStatus, isCommandExpectingResponse(command) ? (IHudCommandResponse)command : null);
		}
	}

	/**
	 * Clears the sent commands cache and the queue
	 */
	public void cleanUp() {
		synchronized (lock) {
			if (mSentMsgHashMap != null) {
				mSentMsgHashMap.clear();
			}
			if (mMsgQueue != null) {
				mMsgQueue.clear();
			}
		}
	}

	/**
	 * Return the next command for dispatch.
	 * 
	 * @return An hud command, or null if the thread should stop.
	 */
	public IHudCommand dispatch() {
		// Holding lock across the check and wait() means an enqueue or terminate notification
		// cannot fall between them.
		synchronized (lock) {
			// Blocking dispatch: Waits here until an item is added to the queue .
			while (mMsgQueue.peek() == null) {

				try {
					if (log != null) log.logI(TAG, "dispatch waiting - empty queue");

					/*
					 * Woken up by enqueue() when a command is added, or by terminate(),
					 * which sets shouldStop before notifyAll is called.
					 */
					if (!shouldStop) {
						// Waiting is skipped when stop was already requested, since that
						// notification has already been sent.
						lock.wait();
					}

					/*
					 * If flag is set, terminate thread
					 */
					if (shouldStop) {
						if (log != null) log.logI(TAG, "stop the MsgScheduler thread");
						// The flag is consumed, so only this one dispatch call returns null.
						shouldStop = false;
						return null;
					}
				} catch (InterruptedException e) {
					if (shouldStop) {
						if (log != null) {
							log.logI(TAG, "Waiting was interrupted! Thread is waiting to die! Exception: " + e.getMessage());
							continue;
						}
						if (log != null) {
							log.logE(TAG, "Waiting was interrupted! Exception: " + e.getMessage());
						}
					}
				}
			}

			if (log != null) log.logI(TAG, "dispatch " + mMsgQueue.peek().toString());

			return (IHudCommand)mMsgQueue.poll();
		}
	}

	/**
	 * Filter the command, then add it to current queue.
	 * 
	 * @param pCommand - The command that should be enqueued
	 */	
	public void enqueue(IHudCommand pCommand) {
		// Commands arriving while disconnected are dropped, not kept for later.
		if (!hudIface.isConnected()) {
			if (log != null) log.logW(TAG, ".enqueue(): Device not connected. Ignoring current command.");
			return;
		}
		try {
			synchronized (lock) {
				// A PlayAnimationCommand clears the history first, so commands in its block are
				// not rejected as already displayed.
				if (shouldClearHistory(pCommand)) {
					mSentMsgHashMap.clear();
				}

				// Commands expecting a response bypass both filters and are always queued.
				// filterCurrent runs only if filterSent passes, and it may replace a queued entry
				// and return false.
				if (isCommandExpectingResponse(pCommand) || (filterSent(pCommand) && filterCurrent(pCommand))) {

					if (log != null) log.logI(TAG, "enqueue " + pCommand.toString());

					mMsgQueue.add(pCommand);

					//notify that new message is added
					lock.notifyAll();
				}
			}
		} catch (Throwable t) {
			if (log != null) log.logE(TAG, ".enqueue(): Failed to enqueue command. Exception: "+t.getMessage());
		}
	}


	/**
	 * Process the new HUD data. This is the external data, not as a result of command sent from the MsgScheduler
	 * @param pData - new data buffer
	 */
	public void responseDataAvailable(ByteBuffer pData) {
		// True only when at least one new complete response was queued.
		boolean lDataReconstructed = deserializer.processCommandData(pData);
		if (lDataReconstructed) {
			synchronized(syncAid) {
				// Outside a command exchange, responses are drained and discarded, with only HELLO
				// handled. During an exchange they are left for validateCommand.
				while (!expectingCommandResponse) 
				{
						HudResponse lResp = deserializer.takeNextResponse(0);
						
						if (lResp == null) {
							break;
						}
						else {
							if (searchHello(lResp)) {
								continue;
							}
						}
				} 
			}
		}
	}

	/**
	 * Main loop for the thread. 
	 * Sends the queued commands to the HUD until the thread is terminated.
	 */
	public void run() {
		while (true) {
			IHudCommand current = dispatch();

			/*
			 * If this is NULL, we exited the Thread through the terminate() method
			 */
			if (current == null) {
				break;
			}
			if (hudIface != null) {
				try {
					if (hudIface.isConnected()) {
						ByteBuffer out = current.serialize(serializer);

						if (out != null) {
							// Set before send() so a reply arriving immediately is not drained by
							// responseDataAvailable.
							synchronized (syncAid) {
								expectingCommandResponse = true;
							}
							hudIface.send(out);
							validateCommand(current);
							synchronized (syncAid) {
								expectingCommandResponse = false;
							}
							// Only commands without a response enter the history that filterSent
							// checks.
							if (!isCommandExpectingResponse(current)) {
								synchronized (lock) {
									mSentMsgHashMap.put(current.getUniqueId(), current);
								}
							}
						} else {
							if (log != null) log.logE(TAG, "Failed to serialize commmand: \"" + current.toString() + "\"!");
						} 
					}
				} catch (Exception e) {
					if (log != null) log.logE(TAG, "Exception while sending current command: \"" + e.getMessage() + "\"!");
				}    
			} else {
				if (log != null) log.logE(TAG, "hudIface is null!");
			}
		}
	}

	/**
	 * Set the Listener that will handled the Command status about the current executed command
	 * These will be not just the responses from the HUD, but also about the state of the current command like:
	 *  RECEIVE_ACKNOWLEDGED or 
	 *  RECEIVE_NOT_ACKNOWLEDGED or 
	 *  RECEIVE_TIMEOUT or 
	 *  SEND_OK  
	 *  
	 * @param pLsnr - Command status listener
	 */
	public void setCommandListener(ICommandResponseListener pLsnr) {
		commandResponseListener = pLsnr;
	}

	/**
	 * Initialize the logger. The logger will be used in the middle of all classes.
	 * @param pLogger - The logger that will be used. It should implement IEngineLogger
	 */
	public void setLogger(IEngineLogger pLogger) {
		log = pLogger;
		serializer.setLogger(pLogger);
		deserializer.setLogger(pLogger);
		hudIface.setLogger(pLogger);
	}

	/**
	 * Causes the thread to terminate cleanly and waits for it to end.
	 */
	public void terminate() {
		synchronized (lock) {
			// shouldStop is set and the queue cleared under lock, so dispatch sees an empty queue
			// plus the flag and returns null.
			shouldStop = true;

			cleanUp();

			lock.notifyAll();

			// Interrupting wakes the thread if it is blocked in takeNextResponse. That poll then
			// returns null and the current validation ends.
			interrupt();
		}
		try {
			// The join happens outside lock because run() must reacquire lock to leave dispatch.
			// An interrupt of the caller ends the wait silently.
			join();
		} catch (InterruptedException e) {
			
		}
	}
}
