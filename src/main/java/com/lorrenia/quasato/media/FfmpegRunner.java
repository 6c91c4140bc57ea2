package com.lorrenia.quasato.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Facts about media files that the editing pages need before they work on a file.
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
}
