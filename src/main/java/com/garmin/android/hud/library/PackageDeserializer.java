package com.garmin.android.hud.library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class contains methods which provides the capability to 
 * retrieve deserialize HUD data.
 *
 */
class PackageDeserializer implements IPackageDeserializer {
	/**
	 * Frames start with 0x10 followed by a byte that is neither 0x10 nor 3, and end with 0x10
	 * 0x03. Inside a frame, 0x10 is doubled. The layout is id, size, payload, checksum.
	 */
	private final static String TAG = "PackageDeserializer"; 
	private static int COMMAND_DATA_BUFFER_SIZE = 256;
	private static int UNINIT_FRAME_START = -1;
	

	private final BlockingQueue<HudResponse> hudResponse = new LinkedBlockingQueue<HudResponse>();
	/**
	 * Holds bytes not yet consumed between calls. Incoming data that does not fit makes put()
	 * throw BufferOverflowException.
	 */
	private ByteBuffer dataBuffer = ByteBuffer.allocate(COMMAND_DATA_BUFFER_SIZE);

	/**
	 * Counts doubled 0x10 pairs in the current frame. This is subtracted from the frame length to
	 * size its payload.
	 */
	private int currentDupplicateDelimiter = 0;

	private int frameStart = UNINIT_FRAME_START;
	/** Set when a call ends on a 0x10 whose next byte has not come yet. */
	private boolean delimiterKept = false;
	private IEngineLogger log = null;

	private void processIopFrame(int pFrameLen)
	{
		// pFrameLen counts raw bytes from id to checksum, including escape bytes. For example, 3
		// payload bytes with one 0x10 give pFrameLen 7, one duplicate, and 7-1-3 = 3 data bytes.
		ByteBuffer lData = ByteBuffer.allocate(pFrameLen - currentDupplicateDelimiter - 3);
		RxPacket lRx = new RxPacket();
		byte lBuff = 0;
		lRx.pkt_id = HudUtils.int8ToUnigned(dataBuffer.get());
		lRx.size = HudUtils.int8ToUnigned(dataBuffer.get());
		// A size of 0x10 is doubled too.
		if (HudConstants.GarminProtocolDescriptor.DataLinkEscape == lRx.size) {
			dataBuffer.get();
		}

		// Counts payload bytes, so an escape pair gives one of them; an escaped checksum is not
		// counted.
		int payloadCount = lData.capacity();
		while (payloadCount-- > 0) {
			lBuff = dataBuffer.get();

			if (HudConstants.GarminProtocolDescriptor.DataLinkEscape == lBuff) {				
				if (HudConstants.GarminProtocolDescriptor.DataLinkEscape != dataBuffer.get()) {
					//Protocol error. Unescaped Escape byte
					throw new ProcessFrameException("Frame delimiter is not dupplicated!", log);
				}
			}

			lData.put(lBuff);
		}
		lData.rewind();
		// lRx.data shares lData's array. A checksum mismatch throws before the response is queued,
		// so the frame is dropped.
		lRx.data = lData.array();
		//Testing CheckSum
		testChecksum(lRx, dataBuffer.get());
		HudResponse lResp = new HudResponse();

		lResp.data = lData;
		
		// Extended packets (id 123) begin with a little-endian 32-bit size and a 16-bit real id.
		// Those six bytes are consumed here.
		if (lRx.isExtended())
		{
			lResp.size = HudUtils.int32ToUnigned(lData.order(ByteOrder.LITTLE_ENDIAN).getInt());
			lResp.id = HudUtils.int16ToUnigned(lData.order(ByteOrder.LITTLE_ENDIAN).getShort());
			if (lResp.size != lData.remaining()) {
				if (log != null) {
					log.logW(TAG, ".processIopFrame(): Size inconsistencies. Expected: "+ 
							  lData.remaining() + "; Ext protocol = " + lResp.size);
				}
			}		
		}
		else {
			lResp.size = lRx.size;
			lResp.id = lRx.pkt_id;
			if (lRx.size != lData.capacity()) {
				if (log != null) {
					log.logW(TAG, ".processIopFrame(): Size inconsistencies. Expected: "+ 
							  lData.capacity() + "; Protocol = " + lRx.size);
				}
			}
		}
		// Marks the start of the payload, after any extended header, so searchHello's reset()
		// returns here.
		lData.mark();

		//Add response to queue
		//wake up thread if it's waiting for this ID
		synchronized(hudResponse) {
			hudResponse.add(lResp);
		}
	}

	/**
	 * Tests the buffer for package
	 */
	private void searchForFrame() {
		// Starts as 0x10 so a delimiter kept from the previous call is handled as one when
		// skipFirst is set.
		byte lCurByte = HudConstants.GarminProtocolDescriptor.DataLinkEscape;
		boolean skipFirst = false;

		if (dataBuffer.position() > 0) {
			// The position is at the first new byte. The byte just before it is the one kept at
			// the end of the previous call; a 0x10 there that ended an escape pair is no delimiter.
			skipFirst = delimiterKept;
		}
		delimiterKept = false;
		while (dataBuffer.position() < dataBuffer.limit()) {
			if (skipFirst) {
				//the delimiter kept from the previous data is processed
				//first, without reading a new byte
				skipFirst = false;
			} else {
				lCurByte = dataBuffer.get();
			}
			if (HudConstants.GarminProtocolDescriptor.DataLinkEscape == lCurByte) {			
				if (dataBuffer.remaining() > 0) {
					// Peeks at the next byte without consuming it.
					byte lBuff = dataBuffer.get(dataBuffer.position());
					//	        	1. Test if the next byte is a duplicated delimiter
					if (HudConstants.GarminProtocolDescriptor.DataLinkEscape == lBuff) {
						//	        		1.1. If it's true, increment the currentDupplicateDelimiter

						dataBuffer.get();
						++currentDupplicateDelimiter;
					}
					//	        	2. Test if it is the frame end marker
					else if (HudConstants.GarminProtocolDescriptor.EndOfText == lBuff) {
						//	     		2.1. If it's true, create the Response object	    		

						int frameEnd = dataBuffer.position()+1;

						// frameEnd is just past the 0x03 byte.
						try {
							if (frameStart < 0) {
								//Protocol error. Invalid frameStart marker
								throw new ProcessFrameException("Invalid frameStart marker: " + frameStart, log);	        
							}
							else {
								dataBuffer.position(frameStart);
								// Subtracting 2 drops the closing 0x10 0x03. For example,
								// frameStart 1 with the end pair at 6 and 7 gives frameEnd 8 and
								// length 5.
								processIopFrame(frameEnd - frameStart - 2);
							}
						} catch (Throwable err) {
							// A bad frame is logged and dropped. Parsing state is reset either
							// way.
							if (log != null) log.logE(TAG, ".searchForFrame(): Failed to process found frame. Exception: "+err.getMessage());
						}

						frameStart = UNINIT_FRAME_START;

						dataBuffer.position(frameEnd);

						currentDupplicateDelimiter = 0;
					}

					else {
						//	    			2.2. otherwise save the position as the frame start
						
						if (log != null && frameStart > UNINIT_FRAME_START) {
							// A new start delimiter before an end marker abandons the earlier
							// partial frame.
							log.logW(TAG, ".searchForFrame(): Rewrite a valid frameStart: "+ frameStart);
						}							
						// frameStart points at the id byte, just past the delimiter. Pairs
						// counted before it belong to no frame.
						currentDupplicateDelimiter = 0;
						frameStart = dataBuffer.position();
					}	    			
				}
				else {
					// if this is last element in buffer, stop processing;
					// the delimiter is kept because the frame end marker
					// may come with the next data
					delimiterKept = true;
					break;
				}
			}
		}

		if (frameStart > UNINIT_FRAME_START) {
			//Keep the data of the frame that is not complete yet
			dataBuffer.position(frameStart);
			// After compact() the kept partial frame begins at index 0.
			frameStart = 0;
		} else if (dataBuffer.position() > 0) {
			// Keeps the last byte so that a trailing 0x10 can be matched with the next data.
			dataBuffer.position(dataBuffer.position() - 1);
		}

		//Discard the bytes before the current position, they have been processed
		dataBuffer.compact();
	}

	/**
	 * Check the received HUD response's Checksum
	 * @param pRx
	 * @param pCecksum
	 */
	private void testChecksum(RxPacket pRx, byte pCecksum) {
		//CheckSum forula:
		//	0 – pkt_id – size – data[0] – data[1] – ....- data[size-1]
		byte lChecksum = 0;
		// Byte arithmetic wraps mod 256, so id, size, data and checksum sum to 0. For example, id
		// 6, size 1 and data 5 give checksum 0xF4.
		lChecksum -= pRx.pkt_id;
		lChecksum -= pRx.size;
		for (int i = 0; i < pRx.size; i++) {
			lChecksum -= pRx.data[i];
		}
		//Test computed Checksum against received one and
		//throw an exception if not the same
		if (pCecksum != lChecksum) {
			throw new CheckSumFailedException();
		}
	}

	/**
	 * Check the queue for HUD Response packages and return the first package
	 * @return The FIFO next response
	 */
	public HudResponse peekNextResponse() {		
		return hudResponse.peek();
	}

	/**
	 * Appends pData after the bytes kept from earlier calls, then scans from the first new byte.
	 */
	public boolean processCommandData(ByteBuffer pData) {
		int resultSaze = 0;
		synchronized(hudResponse) {
			resultSaze = hudResponse.size();
		}
		
		if (log != null) log.logI(TAG, "processCommandData()");
		
		if (log != null && dataBuffer.remaining() == 0 && 
				pData.limit() - pData.position() > 0) {
			log.logE(TAG, ".processCommandData(): Main data buffer is full and we have new data: "+
					     "size["+(pData.limit() - pData.position()) + 
					     "]; frameStart["+ frameStart +"]" );
		}
		
		//Save end position
		dataBuffer.mark();
		//Move limit 
		//                      v previous call limit
		//                      v                    v new limit
		//+--p--c----------------------------+
		//| |  |                             |
		//+----|-----------------------------+
		//     ^       pData.remaining()
		//     pData's position
		dataBuffer.put(pData);//Move position, new 
		//                                      v =limit
		//+----------p--------c----------------+
		//| |        |        |\               |
		//+----------|-----------\-------------+
		//         old        remaining
		//            \  new  /
		dataBuffer.limit(dataBuffer.position());
		//+----------p-----------L-------------+
		//| |        |\           |@@@@@@@@@@@@@|
		//+----------|-\-----------@@@@@@@@@@@@@+
		//         old pos        new limit
		dataBuffer.reset();
		//+----------c-----------L-------------+
		//| |        |            |@@@@@@@@@@@@@|
		//+----------|------------@@@@@@@@@@@@@+
		//         pos after put      
		searchForFrame();

		return resultSaze < hudResponse.size();
	}

	/**
	 * Initialize the logger. The logger will be used in the middle of all classes.
	 * @param pLogger The logger that will be used. It should implement IEngineLogger
	 */
	public void setLogger(IEngineLogger pLogger) {
		this.log = pLogger;
	}

	public HudResponse takeNextResponse(int timeout) {
		HudResponse resp = null;
		try {
			// A timeout of 0 returns immediately. Both an expired timeout and an interrupt return
			// null; an interrupt is kept set for the caller to see.
			resp = hudResponse.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			if (log != null) {
				log.logW(TAG, ".takeNextResponse(): timeout["+timeout+"] expired wile waiting for a command");
			}
			Thread.currentThread().interrupt();
		}
		return resp;
	}

	/**
	 * An exception for failed checksum.
	 */
	class CheckSumFailedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		
		CheckSumFailedException() {
			super("Checksum failed!");
		}
	}

	/**
	 * An exception for failed frame processing.
	 */
	class ProcessFrameException extends HudException {
		private static final long serialVersionUID = 1L;
		
		ProcessFrameException(String pInfo, IEngineLogger pLogger) {
			super("Failed to process frame: " + pInfo, pLogger);
		}
	}

	static class RxPacket {

		public short pkt_id;
		public short size;
		public byte[] data;

		public boolean isExtended() {
			// Id 123 marks the extended format, whose real id and size are inside the payload.
			return ProtocolDescriptor.FrameLayout.INSTRUMENT_ID == pkt_id;
		}
	}
}
