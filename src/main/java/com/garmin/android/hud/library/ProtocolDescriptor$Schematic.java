package com.garmin.android.hud.library;

/**
 * No members; the constants are in the Schematic$Type, $Exits and $ExtendedType classes.
 */
public class ProtocolDescriptor$Schematic {
}
