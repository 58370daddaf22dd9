/*
 * Reads engine calls from the file named by NAVI_LOG. mark() takes its length, and since() returns
 * the text appended after that offset, or "" if the file is absent.
 */
package com.garmin.autooem;

import java.io.File;
import java.io.RandomAccessFile;

/** Reads what the engine stand-in appended to NAVI_LOG since a mark. */
public final class EngineLog {
    public static long mark() {
        return new File(System.getenv("NAVI_LOG")).length();
    }

    public static String since(long mark) throws Exception {
        if (!new File(System.getenv("NAVI_LOG")).exists()) {
            return "";
        }
        try (RandomAccessFile f = new RandomAccessFile(System.getenv("NAVI_LOG"), "r")) {
            // The zero floor keeps the buffer size non-negative if the file is now shorter than
            // the mark.
            byte[] b = new byte[(int) Math.max(0, f.length() - mark)];
            f.seek(mark);
            f.readFully(b);
            return new String(b, "UTF-8");
        }
    }
}
