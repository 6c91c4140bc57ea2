package com.lorrenia.framework.utils;

/**
 * Parts of file names and of URLs' last path segments.
 */
public class FileNameUtils {

    /**
     * The extension of the name (without the dot, after any query or fragment is cut off): "png"
     * for "https://x/a.png?w=2"; "" when there is none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int end = name.length();
        int query = name.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = name.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String path = name.substring(0, end);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }
}
