/*
 * Reads a video's width and height from its metadata with MediaMetadataRetriever.
 */
package com.lorrenia.stvideosdk.core.util;

import android.media.MediaMetadataRetriever;
import android.util.Pair;

public class VideoSizeUtil {

    /**
     * Width and height of the video at path; both null when they can't be read.
     */
    public static Pair<Integer, Integer> getVideoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A file without a video track leaves these keys unset.
            if (w == null || h == null) {
                return new Pair<>(null, null);
            }
            return new Pair<>(Integer.valueOf(w), Integer.valueOf(h));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new Pair<>(null, null);
        } finally {
            // Any failure while releasing is swallowed, so it cannot replace the pair already
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
