package com.lorrenia.quasato.utils;

import android.content.Context;

import java.io.File;

/** Where the app keeps downloaded songs. */
public class FilePathUtils {

    private FilePathUtils() {
    }

    /**
     * The folder of downloaded song files (accompaniment, guide vocal, lyrics, pitch) and of what is
     * made from them; created when missing.
     */
    public static String getSongCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), "song_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
