/*
 * Asks the HUD for its product id, software version and description, and parses the reply. The
 * request has no payload, and its id 254 fits the one-byte command field, so finishCommand frames
 * it with no extension as 16, 0xFE, 0, 2, 16, 3. processResponse fills the fields that the getters
 * and hasValidResult then read.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ProductRequestCommand implements IHudCommand, IHudCommandResponse {

	protected int product_ID;
	protected int software_version;
	protected String productDescriptionResponse = null;

	public ProductRequestCommand() {
	}

	private void setProductDescription(String description) {
		productDescriptionResponse = description;
	}

	private void setProductId(int productID) {
		product_ID = productID;
	}

	private void setSoftwareVersion(int version) {
		software_version = version;
	}

	/**
	 * @see com.garmin.android.hud.library.IHudCommand#getBufferSize()
	 */
	public int getBufferSize() {
		return 0;
	}

	/**
	 * @see com.garmin.android.hud.library.IHudCommand#getExtId()
	 */
	public int getExtId() {
		return ProtocolDescriptor.TypicalGarminIop.PRODUCT_REQUEST_ID;
	}

	public String getProductDescription() {
		return productDescriptionResponse;
	}

	public int getProductId() {
		return product_ID;
	}

	public int getSoftwareVersion() {
		return software_version;
	}

	/**
	 * @see com.garmin.android.hud.library.IHudCommand#getUniqueId()
	 */
	public int getUniqueId() {
		return HudConstants.CommandUniqueIds.HudSpecialProductRequest;
	}

	/**
	 * Splits the version at the hundreds; for example, 320 gives 3 here and 20 from getVersionLo.
	 */
	public int getVersionHi() {
		return software_version / 100;
	}

	public int getVersionLo() {
		return software_version % 100;
	}

	/**
	 * \Member IHudCommandResponse::hasValidResult()
	 */
	public boolean hasValidResult() {
		// Stays false after a reply that holds only the two shorts, since the description is set
		// only when more than one byte follows them.
		return productDescriptionResponse != null;
	}

	/**
	 * \Member IHudCommandResponse::processResponse(int, long, ByteBuffer)
	 */
	public ICommandResponseListener.CommandStatus processResponse(int commandId, long size,
			ByteBuffer response) {
		ICommandResponseListener.CommandStatus commandStatus = ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
		// Only the product-data reply id is parsed. Any other id returns a parsing failure and
		// leaves the fields unchanged.
		if (commandId == ProtocolDescriptor.TypicalGarminIop.PRODUCT_REQUEST_PID_PRODUCT_DATA) {
			// Reads from the buffer's current position and switches the caller's buffer to
			// little-endian. The masking makes the 16-bit values unsigned, from 0 to 65535. Fewer
			// than four bytes throw BufferUnderflowException.
			this.setProductId(0xFFFF & response.order(ByteOrder.LITTLE_ENDIAN)
					.getShort());
			this.setSoftwareVersion(0xFFFF & response
					.order(ByteOrder.LITTLE_ENDIAN).getShort());

			// The last remaining byte is left out of the description; each other byte becomes one
			// char.
			if (response.remaining() > 1) {
				char[] dummy = new char[response.remaining() - 1];
				int i = 0;
				while (response.remaining() > 1) {
					dummy[i++] = (char) response.get();
				}
				this.setProductDescription(new String(dummy));
			}
		} else {
			commandStatus = ICommandResponseListener.CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;
		}
		return commandStatus;
	}

	/**
	 * \Member IHudCommandResponse::responseWaitTimeout()
	 */
	public int responseWaitTimeout() {
		return WAIT_RESPONSE_DEFAULT_VALUE;
	}

	/**
	 * @see com.garmin.android.hud.library.IHudCommand#serialize(com.garmin.android.hud.library.IPackageSerializer)
	 */
	public ByteBuffer serialize(IPackageSerializer serializer) {
		serializer.startCommand(this);
		return serializer.finishCommand();
	}

	/**
	 * @see com.garmin.android.hud.library.IHudCommand#shouldBeIgnored(IHudCommand)
	 */
	public boolean shouldBeIgnored(IHudCommand lastCommand) {
		// Every product request is sent, even a repeat.
		return false;
	}

	@Override
	public String toString() {
		return "[ProductRequestCommand]";
	}
}
