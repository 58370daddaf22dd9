/*
 * Serializes a navigation schematic as a 4-byte payload: the Schematic command id, the maneuver
 * type, the available-exit mask and the active-exit mask. It is framed with the extended header
 * because FrameLayout.EXT_ID exceeds 0xFF. For roundabouts, the available-exit mask is trimmed
 * relative to the active exits and always gets the 6 o'clock bit. shouldBeIgnored drops a command
 * identical to the last plain schematic.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

class SchematicCommand implements IHudCommand {

   protected byte type = ProtocolDescriptor.Schematic.Type.NO_DISPLAY;
   protected byte availableExits = ProtocolDescriptor.Schematic.Exits.NO_DISPLAY;
   protected byte activeExits = ProtocolDescriptor.Schematic.Exits.NO_DISPLAY;
   private final byte commandId;
   private final int bufferSize;


   SchematicCommand() {
      commandId = ProtocolDescriptor.HudIopCommandIds.Schematic;
      // One id byte plus the type, exit and active-exit bytes, matching the four appends in
      // serialize.
      bufferSize = 1 + 3 * 1;
   }


   /**
    * \Member IHudCommand::getBufferSize()
    */
   public int getBufferSize() {
      return bufferSize;
   }


   /**
    * \Member IHudCommand::getUniqueId()
    */
   public int getUniqueId() {
      return HudConstants.CommandUniqueIds.Schematic;
   }


   /**
    * \Member IHudCommand::getExtId()
    */
   public int getExtId() {
      return ProtocolDescriptor.FrameLayout.EXT_ID;
   }


   /**
    * \Member IHudCommand::serialize(IPackageSerializer)
    */
   public ByteBuffer serialize(IPackageSerializer serializer) {
      serializer.startCommand(this);

      // All four values go through append(byte), so 0 is sent as 0 and not as NumericValues.ZERO.
      serializer.append(commandId);
      serializer.append(type);

      byte exits = availableExits;
      byte inactiveExits = activeExits;
      if (type == ProtocolDescriptor.Schematic.Type.ROUNDABOUT_LEFT
         || type == ProtocolDescriptor.Schematic.Type.ROUNDABOUT_RIGHT) {
         // Get the first inactive exit exit for the active one != EXIT_6_OCLOCK
         short tmp;
         // For a left roundabout, tmp holds bits 0 to i-1 on pass i, and bit 0 of activeExits is
         // masked off. The loop therefore stops at the lowest active exit above 6 o'clock and
         // clears the available bits between it and bit 0. Example: available 84 (3, 12 and 9
         // o'clock) with active 16 (12 o'clock) stops with tmp 31, clears bits 1 to 3 and leaves
         // 80, which becomes 81 after the 6 o'clock bit is added.
         if (type == ProtocolDescriptor.Schematic.Type.ROUNDABOUT_LEFT) {
            tmp = 0x00;
            // Nine passes, so the last one tests the top bit (7:30) too.
            for (int i = 0; i < 9; i++) {
               if (((short) activeExits & 0xFE & tmp) > 0) {
                  exits &= ~((byte) (tmp / 2) & 0xFE);
                  break;
               } else {
                  tmp |= (short) Math.pow(2.0, i);
               }
            }
         } else if (type == ProtocolDescriptor.Schematic.Type.ROUNDABOUT_RIGHT) {
            // For a right roundabout, tmp shrinks to bits i to 7 until none of them is active, and
            // the available bits above the highest active exit are then cleared. Example:
            // available 84 with active 4 (3 o'clock) stops at tmp 0xF8 and leaves 4, which becomes
            // 5. With no active exit, all available bits clear; with bit 7 active, none do.
            tmp = 0xFF;
            for (int i = 0; i < 8; i++) {
               if (((short) activeExits & tmp) == 0) {
                  exits &= ~((byte) tmp);
                  break;
               } else {
                  tmp &= ~((short) Math.pow(2.0, i));
               }
            }
         }

         exits |= ProtocolDescriptor.Schematic.Exits.EXIT_6_OCLOCK;
      }

      serializer.append(exits);
      serializer.append(inactiveExits);

      return serializer.finishCommand();
   }


   /**
    * \Member IHudCommand::shouldBeIgnored(IHudCommand)
    */
   public boolean shouldBeIgnored(IHudCommand lastCommand) {
      // Returns true only when the last command has the same unique id, is not of class
      // ExtendedSchematicCommand, and has an equal type, available-exit mask and active-exit mask.
      return lastCommand.getUniqueId() != getUniqueId() ? false : lastCommand
         .getClass() == ExtendedSchematicCommand.class ? false : type == ((SchematicCommand) lastCommand).type
         && availableExits == ((SchematicCommand) lastCommand).availableExits
         && activeExits == ((SchematicCommand) lastCommand).activeExits;
   }


   public String toString() {
      return "[Schematic]: Type[" + type + "] Exits[" + (int) availableExits + "] AvailableExits["
         + (int) activeExits + "]";
   }
}
