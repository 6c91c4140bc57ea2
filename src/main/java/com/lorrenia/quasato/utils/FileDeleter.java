package com.lorrenia.quasato.utils;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.text.TextUtils;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.utils.MediaUtils;
import com.lorrenia.quasato.common.AppSettings;

import java.io.File;
import java.io.IOException;

/** Folders that the song and publish jobs write to, deleting them, and where a media file's sound begins. */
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
     * Where the recorder writes its raw recordings: the recordings folder (AppSettings.recordingDir),
     * or "Recording" under the storage root before that is set; created when missing.
     */
    public static String getRecordDir(Context context) {
        File dir = TextUtils.isEmpty(AppSettings.recordingDir)
                ? new File(getStorageDir(context), "Recording") : new File(AppSettings.recordingDir);
        dir.mkdirs();
        return dir.getAbsolutePath();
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

    /**
     * Where the sound of an audio file begins (ms): the time of its first audio sample (an encoder's
     * leading delay); 0 when the file has no audio or can't be read.
     */
    public static long getStartOffset(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    return Math.max(0L, extractor.getSampleTime() / 1000L);
                }
            }
            return 0L;
        } catch (IOException | RuntimeException e) {
            return 0L;
        } finally {
            extractor.release();
        }
    }

    /** The length of an audio file (ms); 0 when it can't be read (the media helper {@link MediaUtils#getVideoDuration}). */
    public static long getDurationMs(String path) {
        return MediaUtils.getVideoDuration(path);
    }
}
