package com.lorrenia.quasato.utils;

import android.util.Log;

/**
 * The step that would decrypt a downloaded song file (".data") before it is decoded. The song
 * files' encryption hides the maker's content and is not decoded in this build: the file is handed
 * on as it is, under its own name.
 */
public class DecryptUtils {

    private static final String TAG = "DecryptUtils";

    private DecryptUtils() {
    }

    /**
     * The name (in workDir) of the file to process next: here always fileName itself.
     */
    public static String decryptFile(String workDir, String fileName) {
        Log.w(TAG, "encrypted song data is not decrypted: " + fileName);
        return fileName;
    }
}
