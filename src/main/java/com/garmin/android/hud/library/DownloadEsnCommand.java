/*
 * Requests the ESN segment by sending its two-byte id in little-endian order. Once the reply
 * arrives, the first four reply bytes become an eight-digit upper-case hex string. processResponse
 * fills both getEsn() and getEsnData(). Until a reply with unique id 38 and at least four bytes
 * has been parsed, both stay null and hasValidResult() is false.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class DownloadEsnCommand implements IHudCommand,IHudCommandResponse {
	
	private String esnResponse = null;

	public DownloadEsnCommand() {}
	
	private void setEsn(String newEsnResponse){
		esnResponse = newEsnResponse;
	}

	public String getEsn(){
		return esnResponse;
	}

	public ByteBuffer getEsnData(){
		return esnData;
	}

        private ByteBuffer esnData = null;

	@Override
	public int getBufferSize() {
		return 2;
	}

	@Override
	public int getExtId() {
		return 10;
	}

	@Override
	public int getUniqueId() {
		return 30;
	}

	@Override
	public ByteBuffer serialize(IPackageSerializer iPackageSerializer) {
		iPackageSerializer.startCommand(this);
		//Setup of the other element in the buffer (2 bytes)
		final int MMAP_DATA_74400 = 0x000e; // ID - MmapData.74400(Disk Id of the ESN segment)
		ByteBuffer esnSegmentMmap = ByteBuffer.allocate(2);
		// The id is written big-endian, read back little-endian and written again, so the result
		// holds the two bytes swapped: 0x000e ends up as 0E 00.
		esnSegmentMmap.putShort((short) MMAP_DATA_74400);
		esnSegmentMmap.rewind();

		ByteBuffer esnSegmentBufferLittleEndian = ByteBuffer.allocate(2);
		esnSegmentBufferLittleEndian.putShort(esnSegmentMmap.order(ByteOrder.LITTLE_ENDIAN).getShort());

		iPackageSerializer.setBytes(0x0000, esnSegmentBufferLittleEndian);
		
		return iPackageSerializer.finishCommand();
	}

	@Override
	public boolean shouldBeIgnored(IHudCommand irreversibleQueuedCommand) {
		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[DownloadEsnCommand]");
		return sb.toString();
	}

	@Override
	public int responseWaitTimeout() {
		return -1;
	}

	@Override
	public ICommandResponseListener.CommandStatus processResponse(int respUniqueId, long timeStamp, ByteBuffer receiveBuffer) {
		ICommandResponseListener.CommandStatus cmdStatus = ICommandResponseListener.CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;

		if ((respUniqueId == 38) && (receiveBuffer.remaining() >= 4)) {
			char[] esnStr=new char[8];
			esnData=ByteBuffer.allocate(receiveBuffer.remaining());
			int idx=0;
			//The first 4 bytes are read in reverse order
			for (int receivePos = 3; receivePos >=0;receivePos--) {
				String token = Integer.toHexString(((int)receiveBuffer.get(receiveBuffer.position() + receivePos)) & 0xFF);
				esnStr[idx++] = (token.length() > 1) ? token.charAt(0) : '0';
				esnStr[idx++] = (token.length() > 1) ? token.charAt(1) : token.charAt(0);
				esnData.put(receiveBuffer.get(receiveBuffer.position() + receivePos));
			}
			this.setEsn(new String(esnStr).toUpperCase());
			cmdStatus = ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
		}

		return cmdStatus;
	}

	@Override
	public boolean hasValidResult() {
		return esnResponse != null;
	}
}
