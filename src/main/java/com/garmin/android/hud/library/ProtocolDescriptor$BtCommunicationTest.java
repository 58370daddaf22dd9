package com.garmin.android.hud.library;

public class ProtocolDescriptor$BtCommunicationTest {

    /**
     * -1 is 0xFF with all bits set, the same byte append(true) writes.
     */
    public static final byte LED_ON = -1;
    public static final byte LED_OFF = 0;
}
