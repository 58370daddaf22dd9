/*
 * Builds a two-byte frame-layout command, the command id followed by the activate flag, and lets
 * the send queue drop a repeat of it. A command with the same unique id and the same activate
 * value as the previous one is ignored, unless this one was built with forceSend.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

class BtCommunicationTestCommand implements IHudCommand {
  protected boolean activate = false;
  protected boolean forceSend = false;
  private final byte commandId = ProtocolDescriptor.HudIopCommandIds.BtCommunicationTest;
  private final int bufferSize = 2;

  public BtCommunicationTestCommand() {}

  /**
   * Setting forceSend here makes shouldBeIgnored always return false, so the command is never
   * treated as a repeat.
   */
  public BtCommunicationTestCommand(boolean forceSend) {
    this.forceSend = forceSend;
  }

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
    return HudConstants.CommandUniqueIds.BtCommunicationTest;
  }

  @Override
  public ByteBuffer serialize(IPackageSerializer iPackageSerializer) {
    iPackageSerializer.startCommand(this);
    iPackageSerializer.append(commandId);
    iPackageSerializer.append(activate);
    return iPackageSerializer.finishCommand();
  }

  @Override
  public boolean shouldBeIgnored(IHudCommand previousCommand) {
    return !forceSend
        && previousCommand.getUniqueId() == getUniqueId()
        && activate == ((BtCommunicationTestCommand) previousCommand).activate;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[BT Communication Test]");
    sb.append("[").append(((activate) ? "true" : "false")).append("]");
    return sb.toString();
  }
}
