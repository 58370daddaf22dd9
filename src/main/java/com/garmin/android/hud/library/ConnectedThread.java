/*
 * Owns a connected Bluetooth socket. run() reads incoming bytes into a 30-byte buffer and hands
 * them to the listener, while write() sends bytes on the caller's thread. The waitingToShutdown
 * flag, guarded by sync, is set both while the listener callback runs and once shutdown has begun,
 * and whichever of run() and cancel() finds it clear takes over closing. cancel() closes the
 * streams so that a blocked read fails, then joins the thread. When run() ends on its own, it
 * reports connectionLost(true) and closes the socket itself.
 */
package com.garmin.android.hud.library;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * This thread runs during a connection with a remote device.
 */
class ConnectedThread extends Thread {

  private static final String TAG = "ConnectedThread";
  private final BluetoothSocket btSocket;
  private final InputStream inStream;
  private final OutputStream outStream;
  private IEngineLogger log = null;
  private boolean waitingToShutdown = false;
  private Object sync = new Object();
  private final int RECEIVING_BUFFER_LENGTH = 30;
  /**
   * Set by cancel() and cleared before each callback, so run() can tell that cancel() arrived
   * while the listener was running.
   */
  private boolean cancelWasCalled = false;
  private ConnectedThread.Listener listener;

  public ConnectedThread(
      BluetoothSocket socket, ConnectedThread.Listener listener, IEngineLogger logger) {

    InputStream tmpIn = null;
    OutputStream tmpOut = null;
    log = logger;
    if (log != null) log.logI(TAG, "created ConnectedThread");
    btSocket = socket;
    this.listener = listener;

    // Get the BluetoothSocket input and output streams
    try {
      tmpIn = socket.getInputStream();
      tmpOut = socket.getOutputStream();
    } catch (IOException e) {
      if (log != null)
        log.logE(
            TAG,
            "ConnectedThread(): Failed to create output socket. Exception: " + e.getMessage());
    }

    inStream = tmpIn;
    outStream = tmpOut;
  }

  private boolean isWaitingToShutdown() {
    boolean _result = false;
    synchronized (sync) {
      _result = waitingToShutdown;
    }
    return _result;
  }

  private void setWaitingToShutdown(boolean _value) {
    synchronized (sync) {
      waitingToShutdown = _value;
    }
  }

  public void cancel() {
    if (log != null) log.logI(TAG, ".cancel()");

    try {

      if (log != null) log.logI(TAG, ".cancel(): interrupting thread");
      interrupt();

      boolean _waitingToShutdown = false;

      // Checking and setting the flag under the same lock as run() lets only one side take over
      // shutdown. Closing the socket is what makes a read blocked in run() throw and leave its
      // loop.
      synchronized (sync) {
        cancelWasCalled = true;
        _waitingToShutdown = isWaitingToShutdown();

        if (!_waitingToShutdown) setWaitingToShutdown(true);
        if (null != btSocket) {
          if (log != null) log.logI(TAG, ".cancel(): closing streams and socket");
          inStream.close();
          outStream.close();
          btSocket.close();
        }
      }

      // When the flag was already set, run() is either closing down or inside the listener
      // callback, possibly the very one that called cancel(). A join() on the current thread would
      // never return.
      if (_waitingToShutdown) {
        if (log != null)
          log.logI(TAG, "cancel(): Thread is already dying, don't wait for it");
      } else {
        if (log != null) log.logI(TAG, ".cancel(): waiting thread to die");
        join();
      }

    } catch (InterruptedException e) {
      if (log != null)
        log.logI(TAG, ".cancel(): Interrupted exception: " + e.getMessage());
    } catch (IOException e) {
      if (log != null)
        log.logW(
            TAG, ".cancel(): IO Exception. Failed to close connected socket: " + e.getMessage());
    } catch (Exception e) {
      if (log != null)
        log.logE(TAG, ".cancel(): Runtime exception while closing the socket: " + e.getMessage());
    }
  }

  public void run() {
    setName("ConnectedThread");

    setWaitingToShutdown(false);

    int _bytes;
    if (log != null) log.logI(TAG, ".run(): BEGIN ConnectedThread");

    ByteBuffer _buffer = ByteBuffer.allocate(RECEIVING_BUFFER_LENGTH);

    while (true) {
      // Reads into the free tail of the buffer, after any bytes the listener left unconsumed last
      // time.
      try {
        // Read from the InputStream
        _bytes = inStream.read(_buffer.array(), _buffer.position(), _buffer.remaining());
        // End of stream: the remote end closed the link.
        if (_bytes < 0) break;
        if (_bytes == 0) continue;
      } catch (IOException e) {
        if (isWaitingToShutdown()) {
          if (log != null)
            log.logI(
                TAG, ".run(): READ stream disconnected; Exception: " + e.getMessage());
        } else {
          if (log != null)
            log.logE(
                TAG, ".run(): READ stream disconnected; Exception: " + e.getMessage());
        }
        break;
      }
      try {
        // Advancing by the new count and then flipping leaves position 0 and the limit at the end
        // of all held bytes. For example, 4 leftover bytes plus 12 new ones give a limit of 16.
        _buffer.position(_buffer.position() + _bytes);
        _buffer.flip();

        if (log != null)
          log.logI(TAG, ".run(): Received, size:[" + _buffer.limit() + "]");

        // Marking the callback as running under the lock keeps a concurrent cancel() from joining
        // while the listener holds this thread. If shutdown has already begun, the bytes are not
        // delivered.
        synchronized (sync) {
          if (isWaitingToShutdown()) break;

          setWaitingToShutdown(true);
          cancelWasCalled = false;
        }

        listener.dataAvailable(_buffer);

        setWaitingToShutdown(false);
        if (!cancelWasCalled) {
          // compact() moves the unread bytes to the front. If 16 were held and 10 consumed, 6
          // remain and the next read starts at index 6.
          _buffer.compact();
          _buffer.limit(_buffer.capacity());

        } else {
          // cancel() came during the callback and did not join. Because the flag was just cleared,
          // the code after the loop still reports the lost connection and closes the socket.
          break;
        }

      } catch (Throwable e) {
        // A listener failure is logged, the bytes it was given are dropped and reading goes on,
        // unless cancel() came during the callback.
        if (log != null)
          log.logI(TAG, ".run(): Failed while consumming the buffer: " + e.getMessage());
        if (cancelWasCalled) break;
        setWaitingToShutdown(false);
        _buffer.clear();
      }
    }
    // Reached on end of stream, a read error, or a cancel. Only if cancel() has not claimed
    // shutdown does this thread report connectionLost(true) and close the streams and socket.
    boolean _waitingToShutdown = false;
    synchronized (sync) {
      _waitingToShutdown = isWaitingToShutdown();

      if (!_waitingToShutdown) setWaitingToShutdown(true);
    }

    if (!_waitingToShutdown) {
      listener.connectionLost(true);

      try {
        if (inStream != null) inStream.close();
        outStream.close();
        btSocket.close();
      } catch (IOException e) {
        if (log != null) log.logW(TAG, ".run(): Failed to close connected socket");
      }
    }
  }

  /**
   * Write to the connected OutputStream.
   *
   * @param buffer The bytes to write
   */
  public void write(byte[] buffer) throws IOException {

    if (log != null) log.logI(TAG, ".write(" + buffer.length + " bytes)");

    try {
      outStream.write(buffer);
    } catch (IOException e) {
      if (log != null) log.logE(TAG, ".write(...): Write failed ....");
      throw e;
    }
  }

 public interface Listener {
   void connectionLost(boolean disconnectAccepted);

   void dataAvailable(ByteBuffer buffer);
 }
}
