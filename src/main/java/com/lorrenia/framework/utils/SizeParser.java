package com.lorrenia.framework.utils;

import android.media.MediaMetadataRetriever;

import androidx.core.util.Pair;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

/**
 * Reads the size of a video (a local path or an http(s) URL) from its metadata.
 */
public class SizeParser {

    /**
     * Width and height as the video is shown (a rotation of 90 or 270 degrees swaps them); both
     * null when the video cannot be read.
     */
    public static Pair<Integer, Integer> parse(String path) {
        if (path == null || path.isEmpty()) {
            return new Pair<>(null, null);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            Integer width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            Integer height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            Integer rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation != null && (rotation == 90 || rotation == 270)) {
                return new Pair<>(height, width);
            }
            return new Pair<>(width, height);
        } catch (RuntimeException e) {
            Logger.error("SizeParser", e);
            return new Pair<>(null, null);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Notes beside a composed video (as FILE.info) the video that it was made from, its business
     * type and its size as shown.
     */
    public static void writeFileInfo(File file, String sourcePath, int businessType) throws IOException {
        Pair<Integer, Integer> size = parse(file.getPath());
        try (Writer writer = new FileWriter(file.getPath() + ".info")) {
            writer.write("source=" + (sourcePath == null ? "" : sourcePath) + "\nbusinessType=" + businessType
                    + "\nwidth=" + size.first + "\nheight=" + size.second + "\n");
        }
    }

    private static Integer parseInt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
