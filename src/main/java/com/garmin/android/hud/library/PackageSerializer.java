/*
 * Builds one framed HUD message per command. startCommand sizes a payload buffer from the command,
 * the append and set methods fill it, and finishCommand wraps it in a header, a checksum and a
 * byte-stuffed frame. startCommand must come first, because every buffer method uses
 * mCommandBuffer, which is null until then. The next startCommand replaces the buffer.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class PackageSerializer implements IPackageSerializer {

	private ByteBuffer mCommandBuffer = null;
	private IHudCommand mCommand = null;
	private IEngineLogger log = null;
	private static final String TAG = "PackageSerializer";

	/**
	 * Writes at the current position and returns false, rather than throwing, once the buffer is
	 * full.
	 */
	public boolean append(byte b) {
		boolean res = false;
		if (mCommandBuffer.remaining() != 0) {
			mCommandBuffer.put(b);
			res = true;
		}
		return res;
	}

	/**
	 * Accepts only the digits 0 to 9 and returns false otherwise. Zero is sent as
	 * NumericValues.ZERO (10), so it never becomes the byte 0 that
	 * NumericValues.NOTHING_TO_DISPLAY uses.
	 */
	public boolean append(short s) {
		boolean res = false;
		if (s >= 0 && s <= 9) {
			res = s == 0 ? this.append(ProtocolDescriptor.NumericValues.ZERO) : this.append((byte) s);
		}
		return res;
	}

	public boolean append(boolean b) {
		byte b_ = b ? (byte) 0xFF : 0;
		return this.append(b_);
	}

	public ByteBuffer finishCommand() {
		if (log != null) {
			log.logI(TAG, "finishCommand()");
		}
		// The whole capacity is sent, not just the bytes written, so unwritten slots go out as 0.
		int payloadLength = mCommandBuffer.capacity();
		byte[] payload = mCommandBuffer.array();
		mCommandBuffer.clear();
		int extId = mCommand.getExtId();
		// Ids above 0xFF don't fit the one-byte command field. In that case the command byte
		// becomes INSTRUMENT_ID, and a 6-byte extension (a 4-byte payload length, then the 2-byte
		// id) follows the length byte. Example: SchematicCommand's 5461 with a 4-byte payload
		// gives messageLength 3 + 4 + 6 = 13 and a length byte of 10.
		byte grmExtension = extId <= 0xFF ? 0 : (byte) 1;
		byte GRMcommand = extId <= 0xFF ? (byte) extId
				: (byte) ProtocolDescriptor.FrameLayout.INSTRUMENT_ID;
		byte extensionLength = grmExtension != 0 ? (byte) 6 : 0;
		int messageLength = 3 + payloadLength + (6 * grmExtension);
		ByteBuffer message = ByteBuffer.allocate(messageLength);
		message.put(GRMcommand);
		message.put((byte) (payloadLength + extensionLength));

		if (grmExtension != 0) {
			ByteBuffer dummy = ByteBuffer.allocate(4);
			dummy.putInt(payloadLength);
			dummy.rewind();
			// Writing big-endian and reading back little-endian reverses the bytes, so putInt
			// stores the least significant byte first. The 2-byte id below uses the same trick.
			message.putInt(dummy.order(ByteOrder.LITTLE_ENDIAN).getInt());
			dummy = ByteBuffer.allocate(2);
			dummy.putShort((short) extId);
			dummy.rewind();
			message.putShort(dummy.order(ByteOrder.LITTLE_ENDIAN).getShort());
		}

		for (int i = 0; i < payload.length; i++) {
			message.put(payload[i]);
		}

		int checkSum = 0;
		byte[] array = message.array();

		// Sums every byte before the checksum slot as signed values. Taking 256 - (sum % 256) and
		// masking it makes all the bytes add up to 0 mod 256. Example: a product request sums -2 +
		// 0 = -2, which gives 258 & 0xFF = 2.
		for (int i = 0; i < (array.length - 1); i++) {
			checkSum += array[i];
		}

		checkSum = 256 - (checkSum % 256);
		message.put((byte) (checkSum & 0xFF));

		// Every body byte equal to PRE_END_ID (16) is sent twice, so this pass counts them to size
		// the frame. The frame is the start byte, the stuffed body, then the PRE_END_ID and END_ID
		// trailer.
		int numFrameIds = 0;

		for (int i = 0; i < messageLength; i++) {
			if (message.get(i) == ProtocolDescriptor.FrameLayout.PRE_END_ID) {
				numFrameIds++;
			}
		}

		ByteBuffer messageWithFrame = ByteBuffer.allocate(messageLength + 3
				+ numFrameIds);
		messageWithFrame.put(ProtocolDescriptor.FrameLayout.START_ID);

		for (int i = 0; i < messageLength; i++) {
			messageWithFrame.put(message.get(i));
			if (message.get(i) == ProtocolDescriptor.FrameLayout.PRE_END_ID) {
				messageWithFrame
						.put(ProtocolDescriptor.FrameLayout.PRE_END_ID);
			}
		}

		messageWithFrame.put(ProtocolDescriptor.FrameLayout.PRE_END_ID);
		messageWithFrame.put(ProtocolDescriptor.FrameLayout.END_ID);

		return messageWithFrame;
	}

	/**
	 * Absolute read, so the position doesn't move; ByteBuffer throws IndexOutOfBoundsException
	 * outside the limit.
	 */
	public byte getValue(int index) {
		return mCommandBuffer.get(index);
	}

	/**
	 * Fills an absolute range, then moves the position to its end so that a later append continues
	 * after it. A range past the limit returns false and writes nothing.
	 */
	public boolean setBytes(int start, int count, byte value) {
		boolean res = true;
		if (start < 0 || count < 0 || (start + count) > mCommandBuffer.limit()) {
			res = false;
		} else {
			int index = start;
			while (index < start + count) {
				mCommandBuffer.put(index, value);
				index++;
			}
			mCommandBuffer.position(start + count);
		}
		return res;
	}

	/**
	 * Copies value's bytes from 0 up to its limit by absolute index and ignores value's own
	 * position, so a buffer that was just written and never flipped works as input.
	 */
	public boolean setBytes(int start, ByteBuffer value) {
		boolean res = true;
		if (start < 0 || (start + value.limit()) > mCommandBuffer.limit()) {
			res = false;
		} else {
			int index = 0;
			while (index < value.limit()) {
				mCommandBuffer.put(index + start, value.get(index));
				index++;
			}
			mCommandBuffer.position(start + value.limit());
		}
		return res;
	}

	public void setLogger(IEngineLogger l) {
		log = l;
	}

	/**
	 * At or past the position, pads with zeros up to index and then writes the value, mapping 0 to
	 * NumericValues.ZERO; this moves the position to index + 1. For example, position 2 and index
	 * 5 write three zeros, then the value. Below the position, the byte is overwritten in place
	 * and the position stays.
	 */
	public boolean setValue(int index, byte value) {
		boolean res = false;
		if (0 <= index && index < mCommandBuffer.limit()) {
			res = true;
			if (index >= mCommandBuffer.position()) {
				ByteBuffer fill = ByteBuffer.allocate(index
						- mCommandBuffer.position() + 1);
				while (fill.position() != fill.limit() - 1) {
					fill.put((byte) 0);
				}
				if (value == 0)
					fill.put(ProtocolDescriptor.NumericValues.ZERO);
				else
					fill.put(value);
				mCommandBuffer.put(fill.array());
			} else {
				mCommandBuffer.put(index, value);
			}
		}
		return res;
	}

	/**
	 * Always returns true, and replaces any buffer in progress with a new zeroed one sized by the
	 * command.
	 */
	public boolean startCommand(IHudCommand command) {
		boolean res = true;
		mCommand = command;
		if (log != null) {
			log.logI(TAG,
					"startCommand(commandId: " + mCommand.getUniqueId() + ")");
		}
		mCommandBuffer = ByteBuffer.allocate(mCommand.getBufferSize());

		return res;
	}

}
