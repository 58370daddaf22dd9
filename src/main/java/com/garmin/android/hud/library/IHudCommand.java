/*
 * One display command: ids, buffer size, self-serialization, and a duplicate test against another
 * command.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

interface IHudCommand {
	int getExtId();

	int getBufferSize();

	ByteBuffer serialize(IPackageSerializer buffer);

	int getUniqueId();

	boolean shouldBeIgnored(IHudCommand command);

}
