package com.garmin.android.hud.library;

/* package */
class ConnectThread$ConnectionMethod {
  public long timeSpent = 0;         // Accounting field: total time spent on this connection method
  public int priority = 0;
  public boolean doIt = true;        // Should we use this connection method?
  public long maxTimeSpentMs = 15000;// Accounting field: connection method time threshold
  public int retryTreshold = 10;
  public int delay = 120;

  /**
   * The three-argument form keeps the default delay of 120. timeSpent always starts at 0 and doIt
   * always starts as true.
   */
  ConnectThread$ConnectionMethod(int prio, long max, int retry) {
    priority = prio;
    maxTimeSpentMs = max;
    retryTreshold = retry;
  }

  ConnectThread$ConnectionMethod(int prio, long max, int retry, int delay) {
    priority = prio;
    maxTimeSpentMs = max;
    retryTreshold = retry;
    this.delay = delay;
  }
}
