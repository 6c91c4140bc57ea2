package com.lorrenia.framework.utils;

import android.media.MediaMetadataRetriever;

/**
 * Facts about media files.
 */
public class MediaUtils {

    /** The duration of a video or audio file in ms; 0 when it cannot be read. */
    public static long getVideoDuration(String path) {
        if (path == null || path.isEmpty()) {
            return 0L;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration.trim());
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
