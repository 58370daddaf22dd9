/*
 * Builds a two-byte frame-layout command, the extended-schematic command id followed by a type
 * byte, under the same unique id that schematic commands use.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

/**
 * Extended set of schematic commands, have to be sent using the schematic external ID,
 * but they require an extra byte
 */
class ExtendedSchematicCommand implements IHudCommand {
  protected byte type = 0x00;
  private final byte commandId = ProtocolDescriptor.HudIopCommandIds.ExtendedSchematic;
  private final int bufferSize = 2;

  ExtendedSchematicCommand() {}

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
    return HudConstants.CommandUniqueIds.Schematic;
  }

  @Override
  public ByteBuffer serialize(IPackageSerializer iPackageSerializer) {
    iPackageSerializer.startCommand(this);
    iPackageSerializer.append(commandId);
    iPackageSerializer.append(type);
    return iPackageSerializer.finishCommand();
  }

  @Override
  public boolean shouldBeIgnored(IHudCommand other) {
    // A previous command with the schematic unique id counts as a repeat only if it is not a plain
    // SchematicCommand and carries the same type. The class check also keeps such a command from
    // reaching the cast.
    return other.getUniqueId() == this.getUniqueId()
        && other.getClass() != SchematicCommand.class
        && this.type == ((ExtendedSchematicCommand) other).type;
  }
}
