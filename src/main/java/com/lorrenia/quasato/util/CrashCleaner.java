package com.lorrenia.quasato.util;

import java.io.File;

/**
 * Clears what crashes leave behind: the crash reports in the "crash" folder of the given (cache)
 * folder that are older than a week are deleted, off the main thread.
 */
public class CrashCleaner {

    static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    public void start(File dir) {
        if (dir == null) {
            return;
        }
        final File crashDir = new File(dir, "crash");
        Thread thread = new Thread(() -> clean(crashDir, System.currentTimeMillis()), "crash-cleaner");
        thread.setDaemon(true);
        thread.start();
    }

    /** Deletes the files in crashDir last changed before now less a week; returns how many. */
    static int clean(File crashDir, long now) {
        File[] files = crashDir.listFiles();
        if (files == null) {
            return 0;
        }
        int deleted = 0;
        for (File file : files) {
            if (file.isFile() && now - file.lastModified() > MAX_AGE_MS && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }
}
