/*
 * Debug helpers: a DEBUG switch, a converter from a Throwable to its printed stack trace, and a
 * writer that appends text to a per-name file on external storage.
 */
package com.dorrevik.xarcade.jietoulanqiu.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * LOG for DEBUG
 */
public abstract class LOG {
    public static final boolean DEBUG = false;

    public static void hj(String TAG, String msg) {
    }
    
    /**
     * Prints the trace into a StringWriter through an auto-flushing PrintWriter; a null throwable
     * yields a fixed message instead of an exception.
     */
    public static String getStackTrace(Throwable e) {
        if (e == null) {
            return "Exception message is null";
        }
        StringWriter w = new StringWriter();
        PrintWriter p = new PrintWriter(w, true);

        e.printStackTrace(p);

        p.flush();
        w.flush();
        return w.toString();
    }

    public static void Exception(String TAG, Throwable e) {
    }

    /**
     * Appends log as UTF-8 to dorrevik/logs/xwifi/<fileName>.dorrevik.txt under external storage,
     * creating the directories first. Any failure is caught and ignored, so the caller never
     * learns whether the write happened.
     */
    public static void logForFile(String log, String fileName) {
        File logFile = null;
        FileOutputStream out = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/dorrevik/logs/xwifi/");
            if (!dir.exists())
                dir.mkdirs();

            // Checking exists again covers a failed mkdirs: in that case nothing is written.
            if (dir.exists()) {
                logFile = new File(dir, fileName + ".dorrevik.txt");
                out = new FileOutputStream(logFile, true);
                out.write(log.getBytes("utf-8"));
                out.flush();
            }
        } catch (Exception ex) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }

    }
}
