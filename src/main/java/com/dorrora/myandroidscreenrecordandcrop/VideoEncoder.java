/*
 * Encodes frames drawn into an input Surface as H.264 and writes them to an MP4 file through
 * MediaMuxer. The constructor configures and starts the codec and opens the muxer. A caller draws
 * into getInputSurface(), calls drainEncoder(false) to move ready output into the file, calls
 * drainEncoder(true) once at the end, and then calls release(). writeSample measures time from the
 * first written sample and reports each new whole second to the listener.
 */
package com.dorrora.myandroidscreenrecordandcrop;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.dorrora.myandroidscreenrecordandcrop.a.RecordingConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through an input Surface, muxed into an MP4 file. drainEncoder moves the
 * finished output into the file and reports the recorded seconds; the last drain reports the
 * result.
 */
class VideoEncoder {
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    private static final float BITS_PER_PIXEL = 4f;

    private final String outputPath;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private Surface inputSurface;
    private RecordListener recordListener;
    private int trackIndex = -1;
    private boolean muxerStarted;
    private long firstTimestampUs = -1;
    private long recordedUs;
    private int reportedSeconds;

    VideoEncoder(RecordingConfig config) {
        outputPath = config.outputPath;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, config.width, config.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bits per pixel times frame rate times pixels, divided by 8: 720x1280 gives 4 × 30 ×
        // 921600 / 8 = 13,824,000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * FRAME_RATE * config.width * config.height / 8));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires the input surface to be created between configure and start.
            inputSurface = encoder.createInputSurface();
            encoder.start();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException("video encoder setup failed", e);
        }
    }

    void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Writes all output that is ready; with endOfStream, signals the end first and waits for it.
     */
    void drainEncoder(boolean endOfStream) {
        try {
            if (endOfStream) {
                encoder.signalEndOfInputStream();
            }
            while (true) {
                // Waits up to 10 ms for an output buffer.
                int index = encoder.dequeueOutputBuffer(bufferInfo, 10000);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // During recording, an empty queue means all ready output has been written; at
                    // the end, polling continues until the end-of-stream buffer arrives.
                    if (!endOfStream) {
                        break;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer needs its track added before start, built from the codec's real
                    // output format, which exists only once this signal arrives.
                    trackIndex = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (index >= 0) {
                    writeSample(encoder.getOutputBuffer(index));
                    encoder.releaseOutputBuffer(index, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (recordListener != null) {
                            // The length is reported in milliseconds: 2,500,000 µs gives 2500.
                            recordListener.onRecordSuccess(outputPath, recordedUs / 1000);
                        }
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            // Any codec or muxer error ends the drain and is reported with the time recorded so
            // far.
            if (recordListener != null) {
                recordListener.onRecordFailed(e, recordedUs / 1000);
            }
        }
    }

    private void writeSample(ByteBuffer data) {
        // Codec config is carried by the output format that the muxer was started with.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || bufferInfo.size == 0 || !muxerStarted) {
            // Empty buffers and output that arrives before the muxer starts are dropped too, and
            // they leave the recorded time unchanged.
            return;
        }
        data.position(bufferInfo.offset);
        data.limit(bufferInfo.offset + bufferInfo.size);
        muxer.writeSampleData(trackIndex, data, bufferInfo);
        if (firstTimestampUs < 0) {
            firstTimestampUs = bufferInfo.presentationTimeUs;
        }
        // A first sample at 5,000,000 µs and this one at 6,200,000 µs give 1,200,000 µs, which is
        // whole second 1.
        recordedUs = bufferInfo.presentationTimeUs - firstTimestampUs;
        int seconds = (int) (recordedUs / 1000000);
        // reportedSeconds starts at 0, so second 0 is never reported and the first report is 1.
        if (seconds != reportedSeconds && recordListener != null) {
            reportedSeconds = seconds;
            recordListener.onRecordedDurationChanged(seconds);
        }
    }

    void release() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            // MediaMuxer throws on stop if it never started, as when no output format arrived.
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }
}
