package com.lorrenia.quasato.ffmpeg;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Runs the ffmpeg tool for the editing pages (joining clips, making the share video) and tells
 * facts about media files. This build carries no ffmpeg binary, so every ffmpeg run reports
 * failure; the concat list and the codec probe work.
 */
public class FfmpegRunner {

    private static final FfmpegRunner INSTANCE = new FfmpegRunner();

    private FfmpegRunner() {
    }

    public static FfmpegRunner getInstance() {
        return INSTANCE;
    }

    /**
     * The codec of the file's first video track: "h264", "hevc", "mpeg4", "vp8", "vp9", "av1" or
     * the track's own MIME type for others; null when the file can't be read or has no video.
     */
    public String getVideoCodec(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return codecName(mime);
                }
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            extractor.release();
        }
    }

    private static String codecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                return "h264";
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "hevc";
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_VIDEO_VP8:
                return "vp8";
            case MediaFormat.MIMETYPE_VIDEO_VP9:
                return "vp9";
            case "video/av01":
                return "av1";
            default:
                return mime;
        }
    }

    /** Told about an ffmpeg run: its process, each line it prints, and whether it succeeded. */
    public interface FfmpegCallback {
        void onProcessStarted(Process process);

        void onEncodeFinished(boolean success);

        void onEncodeProgress(boolean isError, String line);
    }

    /**
     * Writes the concat list of the given files ("file '<path>'" lines) into the folder
     * directoryPath and returns the list file's path.
     */
    public String runProcessList(String directoryPath, List<String> files) throws IOException {
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File listFile = new File(dir, "concat_list.txt");
        try (Writer writer = new FileWriter(listFile)) {
            for (String path : files) {
                writer.write("file '" + path.replace("'", "'\\''") + "'\n");
            }
        }
        return listFile.getAbsolutePath();
    }

    /** Joins the files of the concat list into outputPath; false, as no ffmpeg binary is here. */
    public boolean runFileList(String outputPath, String listFilePath) {
        return false;
    }

    /** Runs ffmpeg with the given arguments; with no ffmpeg binary here the run fails at once. */
    public void execute(String command, FfmpegCallback callback) {
        if (callback != null) {
            callback.onEncodeFinished(false);
        }
    }
}
