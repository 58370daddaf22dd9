/*
 * Builds one outgoing frame: startCommand opens it for a command, append and setValue/setBytes
 * write data, and finishCommand returns the bytes.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

interface IPackageSerializer {

	boolean startCommand(IHudCommand command);

	boolean append(byte data);

	boolean setValue(int position, byte data);
	
	byte getValue(int position);

	ByteBuffer finishCommand();

	boolean setBytes(int offset, int length, byte data);

	boolean append(short data);

	boolean setBytes(int position, ByteBuffer data);

	boolean append(boolean data);

}
