/*
 * Asks the unit for its current brightness with an eight-byte read-only request and converts the
 * reported luminance to a brightness percent. processResponse accepts only a unit status message
 * whose first little-endian short is 1, and stores the second short as luminanceResult. Until then
 * luminanceResult stays -1 and hasValidResult() is false. getLuminanceResultAsBrightnessPercent
 * maps the stored luminance onto the percent scale through LuminanceMap.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Map;

class GetBrightnessCommand implements IHudCommand, IHudCommandResponse {
  private int luminanceResult = -1;

  public GetBrightnessCommand() {}

  private void setLuminanceResult(int result) {
    luminanceResult = result;
  }

  public int getLuminanceResult() {
    return luminanceResult;
  }

  public float getLuminanceResultAsBrightnessPercent() {
    float _brightnessPercent = 0.0f;
    float _startBrightnessPercent = 0.0f;
    float _endBrightnessPercent = 0.0f;
    int _startLuminance = 0;
    int _endLuminance = 0;

    // Walks the map entries to find two neighbours whose luminance values bracket the result. This
    // only works when the map iterates in rising luminance order.
    Iterator<Map.Entry<Float, Integer>> iter =
        ProtocolDescriptor.TypicalGarminIop.LuminanceMap.entrySet().iterator();
    Map.Entry<Float, Integer> entry = null;

    while (iter.hasNext() || entry != null) {
      if (entry == null) {
        entry = iter.next();
      }

      // Take entries with luminance 100 and 400. A result of 250 picks that pair, since 100 is not
      // above it and 400 is not below it. A result of 500 moves on to 400 and, with no entry after
      // it, clamps to 400's percent.
      if (luminanceResult >= entry.getValue()) {
        if (iter.hasNext()) {

          Map.Entry<Float, Integer> entry2 = iter.next();
          if (luminanceResult <= entry2.getValue()) {
            _startBrightnessPercent = entry.getKey();
            _startLuminance = entry.getValue();

            _endBrightnessPercent = entry2.getKey();
            _endLuminance = entry2.getValue();
            break;
          } else {
            entry = entry2;
          }

        } else {
          // Luminance is in the end range
          _startBrightnessPercent = _endBrightnessPercent = entry.getKey();
          _startLuminance = _endLuminance = entry.getValue();
          break;
        }
      } else {
        // Skip to the next map entry
        entry = null;
      }
    }
    // If no entry was at or below the result, both ends stay 0, so the unset value -1 or any
    // positive result returns 0.0. Otherwise the value goes to HudUtils.map with the bracketing
    // luminance and percent pair.
    if (luminanceResult < _startLuminance) {
      _brightnessPercent = _startBrightnessPercent;
    } else if (luminanceResult > _endLuminance) {
      _brightnessPercent = _endBrightnessPercent;
    } else {
      _brightnessPercent =
          (float) HudUtils.map(
              luminanceResult,
              _startLuminance,
              _endLuminance,
              _startBrightnessPercent,
              _endBrightnessPercent);
    }

    return _brightnessPercent;
  }

  // This command always uses 8 byte buffers
  @Override
  public int getBufferSize() {
    return 8;
  }

  @Override
  public int getExtId() {
    return ProtocolDescriptor.TypicalGarminIop.EXT_ID;
  }

  @Override
  public int getUniqueId() {
    return HudConstants.CommandUniqueIds.HudSpecialGetBrightness;
  }

  @Override
  public ByteBuffer serialize(IPackageSerializer iPackageSerializer) {
    iPackageSerializer.startCommand(this);

    final int OPERATION_READ_ONLY = 1;

    // The read-only operation value 1 goes at offset 0 and the expected brightness 0 at offset 4.
    // Each is a four-byte little-endian int, together filling the eight-byte payload.
    ByteBuffer operationReadOnly = ByteBuffer.allocate(4);
    operationReadOnly.putInt(OPERATION_READ_ONLY);
    operationReadOnly.rewind();

    ByteBuffer operationReadOnlyBufferLittleEndian = ByteBuffer.allocate(4);
    operationReadOnlyBufferLittleEndian.putInt(operationReadOnly.order(ByteOrder.LITTLE_ENDIAN).getInt());

    iPackageSerializer.setBytes(0x0000, operationReadOnlyBufferLittleEndian);

    final int EXPECTED_BRIGHTNESS = 0;

    ByteBuffer expectedBrightness = ByteBuffer.allocate(4);
    expectedBrightness.putInt(EXPECTED_BRIGHTNESS);
    expectedBrightness.rewind();

    ByteBuffer expectedBrightnessBufferLittleEndian = ByteBuffer.allocate(4);
    expectedBrightnessBufferLittleEndian.putInt(expectedBrightness.order(ByteOrder.LITTLE_ENDIAN).getInt());

    iPackageSerializer.setBytes(0x0004, expectedBrightnessBufferLittleEndian);

    return iPackageSerializer.finishCommand();
  }

  @Override
  public boolean shouldBeIgnored(IHudCommand previousCommand) {
    return false;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[GetBrightnessCommand]");
    return sb.toString();
  }

  @Override
  public int responseWaitTimeout() {
    return WAIT_RESPONSE_DEFAULT_VALUE;
  }

  @Override
  public ICommandResponseListener.CommandStatus processResponse(int respUniqueId, long size, ByteBuffer receiveBuffer) {
    ICommandResponseListener.CommandStatus cmdStatus = ICommandResponseListener.CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;

    if (respUniqueId == ProtocolDescriptor.TypicalGarminIop.IOP_HUD_UNIT_STATUS_MESSAGE) {

      // First short: result (1 means OK), next short: unsigned luminance
      if ((receiveBuffer.order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF) == 1) {
        // Each order() call sets the receive buffer to little-endian, and each getShort moves its
        // position on by two. The second short is read only when the first equals 1; any other
        // value leaves luminanceResult unchanged and the status a parsing failure.
        luminanceResult = (receiveBuffer.order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF);
        cmdStatus = ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
      }
    }

    return cmdStatus;
  }

  @Override
  public boolean hasValidResult() {
    return luminanceResult >= 0;
  }
}
