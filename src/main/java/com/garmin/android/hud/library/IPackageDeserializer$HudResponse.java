package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

/**
 * One decoded response: id, payload size and payload. The fields are public and mutable.
 */
public class IPackageDeserializer$HudResponse {
    public int id;
    public long size;
    public ByteBuffer data;
}
