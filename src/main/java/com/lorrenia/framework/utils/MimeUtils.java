package com.lorrenia.framework.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The MIME type of a file from its name's extension.
 */
public class MimeUtils {

    /** For "a/b.mp4" "video/mp4"; "application/octet-stream" when the extension is unknown. */
    public static String getMimeType(String path) {
        String type = null;
        if (path != null) {
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            if (dot > slash && dot < path.length() - 1) {
                String ext = path.substring(dot + 1).toLowerCase(Locale.US);
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }
        return type != null ? type : "application/octet-stream";
    }
}
