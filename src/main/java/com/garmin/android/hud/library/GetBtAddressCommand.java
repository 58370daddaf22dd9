/*
 * Requests the unit's Bluetooth address by sending a two-byte segment id in little-endian order on
 * its own extension id, then formats the reply as a colon-separated MAC string. Only a reply with
 * the BT-address data id and at least six bytes is parsed. Otherwise the status is a parsing
 * failure, getMacAddressResponse() stays null and hasValidResult() stays false.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Requests the Bluetooth MAC address of the unit through a download request.
 */
class GetBtAddressCommand implements IHudCommand,IHudCommandResponse {
	
	private String macAddressResponse = null;

	public GetBtAddressCommand() {}
	
	private void setMacAddressResponse(String newMacAddressResponse){
		macAddressResponse = newMacAddressResponse;
	}

	public String getMacAddressResponse(){
		return macAddressResponse;
	}

	@Override
	public int getBufferSize() {
		return 2;
	}

	@Override
	public int getExtId() {
		return ProtocolDescriptor.TypicalGarminIop.GET_BT_ADDRESS_EXT_ID;
	}

	@Override
	public int getUniqueId() {
		return HudConstants.CommandUniqueIds.HudSpecialGetBtAddress;
	}

	@Override
	public ByteBuffer serialize(IPackageSerializer iPackageSerializer) {
		
		iPackageSerializer.startCommand(this);
		
		//Setup of the other element in the buffer (2 bytes)
		final int MMAP_DATA_74600 = 0x01ae; // ID - MmapData.74600(MAC file on Disk Id)
		ByteBuffer macSegmentIdMmap = ByteBuffer.allocate(2);
		// Writing big-endian, reading back little-endian and writing again swaps the bytes, so
		// 0x01ae is placed as AE 01.
		macSegmentIdMmap.putShort((short) MMAP_DATA_74600);
		macSegmentIdMmap.rewind();
		
		ByteBuffer macSegmentIdBufferLittleEndian = ByteBuffer.allocate(2);
		macSegmentIdBufferLittleEndian.putShort(macSegmentIdMmap.order(ByteOrder.LITTLE_ENDIAN).getShort());
		
		iPackageSerializer.setBytes(0x0000, macSegmentIdBufferLittleEndian);			
		
		return iPackageSerializer.finishCommand();
	}

	@Override
	public boolean shouldBeIgnored(IHudCommand previousCommand) {
		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[GetBtAddressCommand]");
		return sb.toString();
	}

	@Override
	public int responseWaitTimeout() {
		return WAIT_RESPONSE_DEFAULT_VALUE;
	}

	@Override
	public ICommandResponseListener.CommandStatus processResponse(int respUniqueId, long size, ByteBuffer receiveBuffer) {
		ICommandResponseListener.CommandStatus cmdStatus = ICommandResponseListener.CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;

		if ((respUniqueId == ProtocolDescriptor.TypicalGarminIop.GET_BT_ADDRESS_IOP_BT_ADDR_DATA) && (receiveBuffer.remaining() >= 6)) {
			//The first 6 bytes are read in reverse order, separated by ':'
			char[] macStr=new char[17];
			int idx=0;
			// Bytes are read by absolute index from the sixth down to the first, leaving the
			// position unchanged. Reply bytes 01 02 03 04 05 06 give "06:05:04:03:02:01": six
			// two-digit groups and five colons fill the 17 chars.
			for (int receivePos = 5; receivePos >=0;receivePos--) {
				String token = Integer.toHexString(((int)receiveBuffer.get(receiveBuffer.position() + receivePos)) & 0xFF);
				// toHexString drops leading zeros, so a byte such as 0x0A gives "a". It is padded
				// here to "0a" and upper-cased later to "0A".
				macStr[idx++] = (token.length() > 1) ? token.charAt(0) : '0';
				macStr[idx++] = (token.length() > 1) ? token.charAt(1) : token.charAt(0);
				if(receivePos > 0){
					macStr[idx++]=':';
				}
			}
			this.setMacAddressResponse(new String(macStr).toUpperCase());
			cmdStatus = ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
		}

		return cmdStatus;
	}

	@Override
	public boolean hasValidResult() {
		return macAddressResponse != null;
	}
}
