package com.lorrenia.quasato.mux;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Puts the video track of one file and the audio track of another into one MP4 file (no
 * re-encoding), on a worker thread; the listener hears the progress (0-100), the output path on
 * success, or an error code.
 */
public class AudioVideoMuxer {

    /** The video file has no video track. */
    private static final int ERROR_NO_VIDEO = 1;
    /** The audio file has no audio track. */
    private static final int ERROR_NO_AUDIO = 2;
    /** A file could not be read, or the tracks could not be written. */
    private static final int ERROR_IO = 3;

    public interface Listener {
        void onProgress(int progress);

        void onSuccess(String path);

        void onError(int err);
    }

    private final String outputPath;
    private Listener listener;

    public AudioVideoMuxer(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void mux(String videoPath, String audioPath) {
        new Thread(() -> {
            int error = run(videoPath, audioPath);
            if (listener == null) {
                return;
            }
            if (error == 0) {
                listener.onProgress(100);
                listener.onSuccess(outputPath);
            } else {
                listener.onError(error);
            }
        }, "AudioVideoMuxer").start();
    }

    private int run(String videoPath, String audioPath) {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            video.setDataSource(videoPath);
            audio.setDataSource(audioPath);
            int videoTrack = selectTrack(video, "video/");
            if (videoTrack < 0) {
                return ERROR_NO_VIDEO;
            }
            int audioTrack = selectTrack(audio, "audio/");
            if (audioTrack < 0) {
                return ERROR_NO_AUDIO;
            }
            MediaFormat videoFormat = video.getTrackFormat(videoTrack);
            long duration = videoFormat.containsKey(MediaFormat.KEY_DURATION)
                    ? videoFormat.getLong(MediaFormat.KEY_DURATION) : 0L;
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outVideo = muxer.addTrack(videoFormat);
            int outAudio = muxer.addTrack(audio.getTrackFormat(audioTrack));
            muxer.start();
            // The video track sets the length: audio past its end is dropped.
            copySamples(video, muxer, outVideo, Long.MAX_VALUE, duration);
            copySamples(audio, muxer, outAudio, duration > 0 ? duration : Long.MAX_VALUE, 0L);
            muxer.stop();
            return 0;
        } catch (IOException | RuntimeException e) {
            return ERROR_IO;
        } finally {
            video.release();
            audio.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // A muxer that never started throws on release.
                }
            }
        }
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /** Copies samples up to endUs; progress (up to 90) is reported against durationUs when it is known. */
    private void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, long endUs, long durationUs) {
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int lastProgress = -1;
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            if (size < 0 || time > endUs) {
                break;
            }
            info.set(0, size, time, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, buffer, info);
            if (durationUs > 0 && listener != null) {
                int progress = (int) (time * 90 / durationUs);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    listener.onProgress(progress);
                }
            }
            extractor.advance();
        }
    }
}
