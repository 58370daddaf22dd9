/*
 * Supplies a build number string; as written, getBuildNumber() always returns null.
 */
package com.garmin.android.hud.library;

class BuildNumber {
  public static String getBuildNumber() {
    return null;
  }
}
