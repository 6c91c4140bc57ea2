package com.lorrenia.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Module log: every line goes to logcat, and while logging is enabled it is also appended to the
 * current module's file ("&lt;files&gt;/applog/&lt;module&gt;.log"), which can later be uploaded.
 * A message with arguments is a String.format pattern.
 */
public final class AppLogger {

    private static final String DEFAULT_MODULE = "app";

    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    private static volatile File logDir;
    private static volatile String module = DEFAULT_MODULE;

    private AppLogger() {
    }

    public static void init(Context context) {
        logDir = new File(context.getFilesDir(), "applog");
    }

    public static boolean isInitialized() {
        return logDir != null;
    }

    public static boolean isEnabled() {
        return enabled.get();
    }

    public static boolean isDebug() {
        return enabled.get();
    }

    public static void setDebugEnabled(boolean debug) {
        enabled.set(debug);
    }

    /**
     * Chooses the module whose file the following lines are written to.
     */
    public static void setTag(String tag) {
        module = tag == null || tag.isEmpty() ? DEFAULT_MODULE : tag;
    }

    public static void log(String tag, String msg, Object... args) {
        write(Log.DEBUG, tag, format(msg, args));
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg, Object... args) {
        write(Log.INFO, tag, format(msg, args));
    }

    /**
     * Logs where it is called from (the caller's stack), e.g. before a page gives up.
     */
    public static void logStackTrace() {
        write(Log.DEBUG, "stack", Log.getStackTraceString(new Throwable()));
    }

    /**
     * The file that a module's lines are written to.
     */
    public static String getLogFilePath(String module) {
        File dir = logDir;
        return dir == null ? null : new File(dir, module + ".log").getPath();
    }

    /**
     * Whether a module has lines written to its file.
     */
    public static boolean hasLog(String module) {
        String path = getLogFilePath(module);
        return path != null && new File(path).length() > 0;
    }

    /**
     * Makes a module's file ready to be read: the lines being written finish first.
     */
    public static void prepareLog(String module) {
        synchronized (AppLogger.class) {
            Log.d("AppLogger", "log ready: " + getLogFilePath(module));
        }
    }

    /**
     * Zips the files of a folder (not its sub-folders) into dst.
     */
    public static void zipDirectory(String src, String dst) throws IOException {
        File[] files = new File(src).listFiles();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst))) {
            if (files == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
    }

    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    private static void write(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? DEFAULT_MODULE : tag, msg == null ? "null" : msg);
        File dir = logDir;
        if (dir == null || !enabled.get()) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + ' ' + tag + ": " + msg + '\n';
        synchronized (AppLogger.class) {
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            try (FileWriter writer = new FileWriter(new File(dir, module + ".log"), true)) {
                writer.write(line);
            } catch (IOException e) {
                Log.w("AppLogger", "log file write failed", e);
            }
        }
    }
}
