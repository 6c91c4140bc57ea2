package com.lorrenia.quasato.util;

import android.text.TextUtils;

import java.io.File;

/** Checks on paths that the share pages make. */
public class StringUtils {

    private StringUtils() {
    }

    /** Whether path names a file that exists. */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
