/*
 * Appends one line per call to a file opened in append mode, flushing after each write. Lines look
 * like "(<time>)[INFO]{prefix} text" ending in CRLF, or "(<time>)[ERROR] text" when there is no
 * prefix. Every failure is swallowed: if the file cannot be opened, the writer stays null and each
 * log call writes nothing.
 */
package com.garmin.android.hud.library;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * Class for logging events to a file.
 */
/* package */ class FileLogger implements IEngineLogger {

  private BufferedWriter fWriter;

  public FileLogger(String _file) {
    try {
      FileWriter _fstream = new FileWriter(_file, true);
      fWriter = new BufferedWriter(_fstream);
    } catch (IOException e) {
    }
  }

  private void log(FileLogger.LogLevel logLevel, String prefix, String line) {
    try {
      // The time is the current Date's default toString form in the local time zone.
      String _date = Calendar.getInstance().getTime().toString();
      fWriter.write(
          "("
              + _date
              + ")["
              + logLevel.toString()
              + "]"
              + ((prefix != null) ? ("{" + prefix + "} ") : (" "))
              + line
              + "\r\n");
      fWriter.flush();
    } catch (Exception e) {

    }
  }

  @Override
  public void logE(String line) {
    log(FileLogger.LogLevel.ERROR, null, line);
  }

  @Override
  public void logE(String prefix, String line) {
    log(FileLogger.LogLevel.ERROR, prefix, line);
  }

  @Override
  public void logI(String line) {
    log(FileLogger.LogLevel.INFO, null, line);
  }

  @Override
  public void logI(String prefix, String line) {
    log(FileLogger.LogLevel.INFO, prefix, line);
  }

  @Override
  public void logW(String line) {
    log(FileLogger.LogLevel.WARNING, null, line);
  }

  @Override
  public void logW(String prefix, String line) {
    log(FileLogger.LogLevel.WARNING, prefix, line);
  }

 enum LogLevel {
   INFO,
   WARNING,
   ERROR,
 }
}
