package com.lorrenia.quasato.util;

import java.io.File;

/** Sizes of the app's cache folders. */
public class FileUtils {

    private FileUtils() {
    }

    /** The bytes of all files under dir (0 for a missing folder); a plain file counts itself. */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0L;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }
}
