/*
 * Builds a two-byte frame-layout command, the GPS-signal icon id followed by the isGpsAvailable
 * flag.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

class GpsSignalCommand implements IHudCommand {
  protected boolean isGpsAvailable = false;
  private final byte commandId = ProtocolDescriptor.HudIopCommandIds.GpsSignalIcon;
  private final int bufferSize = 2;

  GpsSignalCommand() {}

  @Override
  public int getBufferSize() {
    return bufferSize;
  }

  @Override
  public int getExtId() {
    return ProtocolDescriptor.FrameLayout.EXT_ID;
  }

  @Override
  public int getUniqueId() {
    return HudConstants.CommandUniqueIds.GpsSignalIcon;
  }

  @Override
  public ByteBuffer serialize(IPackageSerializer iPackageSerializer) {
    iPackageSerializer.startCommand(this);
    iPackageSerializer.append(commandId);
    iPackageSerializer.append(isGpsAvailable);
    return iPackageSerializer.finishCommand();
  }

  /**
   * There is no force option here: any command repeating the previous one's unique id and flag is
   * dropped, and only a changed flag is kept.
   */
  @Override
  public boolean shouldBeIgnored(IHudCommand previousCommand) {
    // Return true if same exact operation and if same parameters
    return previousCommand.getUniqueId() == getUniqueId()
        && isGpsAvailable == ((GpsSignalCommand) previousCommand).isGpsAvailable;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[GPS Signal]");
    // Produces "[GPS Signal][available]" or "[GPS Signal][not available]".
    sb.append("[").append(((isGpsAvailable) ? "available" : "not available")).append("]");
    return sb.toString();
  }
}
