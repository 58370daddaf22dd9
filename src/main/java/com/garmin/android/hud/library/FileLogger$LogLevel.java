package com.garmin.android.hud.library;

/**
 * The name is written in brackets on every FileLogger line.
 */
enum FileLogger$LogLevel {
  INFO,
  WARNING,
  ERROR,
}
