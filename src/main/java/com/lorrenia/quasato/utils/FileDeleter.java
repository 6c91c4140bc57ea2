package com.lorrenia.quasato.utils;

import android.content.Context;
import android.os.Environment;

import com.lorrenia.config.AppConfig;

import java.io.File;

/** Folders that the song and publish jobs write to, and deleting them. */
public class FileDeleter {

    private FileDeleter() {
    }

    /** The root of the app's storage (see {@link StorageUtils#getRootPath}). */
    public static File getStorageDir(Context context) {
        return new File(StorageUtils.getRootPath(context));
    }

    /** Where a downloaded song's files are processed (decoded, resampled): the song folder. */
    public static String getTargetDir(Context context) {
        return FilePathUtils.getSongCacheDir(context);
    }

    /**
     * The app's folder in the phone's camera album, where saved videos are copied so that the
     * gallery shows them; created when missing.
     */
    public static File getAlbumDir(Context context) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dir = new File(dcim, AppConfig.INSTANCE.getAppShowName());
        if (!dir.exists() && !dir.mkdirs()) {
            // Without a writable album the copy goes to the app's own pictures folder.
            dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), AppConfig.INSTANCE.getAppShowName());
            dir.mkdirs();
        }
        return dir;
    }

    /** Deletes a folder with everything in it; a plain file is deleted too. */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }
}
