/*
 * Turns incoming bytes into HudResponse records of id, size and payload; takeNextResponse takes a
 * timeout, peekNextResponse does not.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

interface IPackageDeserializer {

	boolean processCommandData(ByteBuffer byteBuffer);

	IPackageDeserializer.HudResponse takeNextResponse(int timeout);
	
	IPackageDeserializer.HudResponse peekNextResponse();

 public static class HudResponse {
     public int id;
     public long size;
     public ByteBuffer data;
 }
}
