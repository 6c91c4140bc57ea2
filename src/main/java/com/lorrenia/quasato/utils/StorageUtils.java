package com.lorrenia.quasato.utils;

import android.content.Context;

import java.io.File;

/** The root of the app's storage, under which it keeps the files that it saves for the user. */
public class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The app's external files folder, or its internal files folder when no external storage is
     * mounted.
     */
    public static String getRootPath(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath();
    }
}
