package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

/**
 * Called on the reading thread. Bytes left unread in the buffer carry over to the next call.
 */
public interface ConnectedThread$Listener {
  void connectionLost(boolean disconnectAccepted);

  void dataAvailable(ByteBuffer buffer);
}
