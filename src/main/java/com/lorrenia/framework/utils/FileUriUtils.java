package com.lorrenia.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// URIs for the app's own files, to hand to other apps (the camera, say), through the
 * FileProvider that the manifest declares under "&lt;package&gt;.fileprovider".
 */
public class FileUriUtils {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The android.resource:// URI of one of the app's resources. */
    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }
}
