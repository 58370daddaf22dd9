/*
 * Builds a fixed eight-byte command on the typical Garmin IOP extension id: byte 0x0f followed by
 * seven zero bytes, matching getBufferSize. Nothing varies per instance, and shouldBeIgnored
 * always returns false, so this check never drops an instance as a repeat.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

class DisableAutoclearCommand implements IHudCommand {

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
    return HudConstants.CommandUniqueIds.HudSpecialToggleAutoclean;
  }

  @Override
  public ByteBuffer serialize(IPackageSerializer iPackageSerializer) {
    iPackageSerializer.startCommand(this);

    iPackageSerializer.append((byte) 0x0f);
    iPackageSerializer.append((byte) 0x00);
    iPackageSerializer.append((byte) 0x00);
    iPackageSerializer.append((byte) 0x00);
    iPackageSerializer.append((byte) 0x00);
    iPackageSerializer.append((byte) 0x00);
    iPackageSerializer.append((byte) 0x00);
    iPackageSerializer.append((byte) 0x00);

    return iPackageSerializer.finishCommand();
  }

  @Override
  public boolean shouldBeIgnored(IHudCommand previousCommand) {
    return false;
  }
}
