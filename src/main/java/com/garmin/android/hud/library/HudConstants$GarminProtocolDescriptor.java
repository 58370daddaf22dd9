package com.garmin.android.hud.library;

/**
 * Protocol framing bytes, equal to the ASCII control codes ETX, ACK, NAK and DLE.
 */
class HudConstants$GarminProtocolDescriptor {
    public final static byte EndOfText = (byte) 0x03;
    public final static byte AckMarker = (byte) 0x06;
    public final static byte NakMarker = (byte) 0x15;
    public final static byte DataLinkEscape = (byte) 0x10;
}
