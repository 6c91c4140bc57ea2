/*
 * Wraps a MediaCodec H.264 encoder that takes its frames through a Surface. prepare configures and
 * starts the codec and creates the input surface; the caller draws frames into getInputSurface and
 * calls drainEncoder to collect output, which goes to onFormatChanged and onEncodedData. release
 * frees both the codec and the surface, after which drainEncoder does nothing, as it also does
 * before prepare.
 */
package com.lorrenia.stvideosdk.core.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An H.264 encoder fed through its input Surface. Subclasses get the output format once and then
 * each encoded sample.
 */
public abstract class BaseEncoder {
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Each dequeue waits up to 10 ms; during a normal drain, one such timeout ends the call.
     */
    private static final long DRAIN_TIMEOUT_US = 10_000;

    private final int width;
    private final int height;
    private final int bitRate;
    private final int frameRate;
    private final int iFrameInterval;
    private MediaCodec codec;
    private Surface inputSurface;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    protected BaseEncoder(int width, int height, int bitRate, int frameRate, int iFrameInterval) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
    }

    public void prepare() throws IOException, InterruptedException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start, as MediaCodec
        // requires for surface input.
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Drains the encoded output; true first signals the end of the input and drains to the end.
     */
    public void setEnabled(boolean endOfStream) {
        drainEncoder(endOfStream);
    }

    public void drainEncoder(boolean endOfStream) {
        if (codec == null) {
            return;
        }
        if (endOfStream) {
            codec.signalEndOfInputStream();
        }
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, DRAIN_TIMEOUT_US);
            // Outside end of stream the drain returns as soon as no output is ready, so the caller
            // is not blocked; at end of stream it keeps waiting until the buffer flagged
            // END_OF_STREAM arrives.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onFormatChanged(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // the codec config went out with the format
                    bufferInfo.size = 0;
                }
                // Only buffers with a payload reach the subclass; position and limit narrow the
                // buffer to that sample, e.g. offset 0 and size 1200 give limit 1200.
                if (bufferInfo.size > 0 && data != null) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    onEncodedData(data, bufferInfo);
                }
                // The buffer goes back to the codec right after the callback, so onEncodedData
                // must use its bytes before returning and not keep the buffer.
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    public void release() {
        if (codec != null) {
            try {
                // stop throws IllegalStateException when the codec is in a state that cannot stop;
                // it is caught so that the codec and surface are still released.
                codec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    protected abstract void onFormatChanged(MediaFormat format);

    protected abstract void onEncodedData(ByteBuffer encodedBuffer, MediaCodec.BufferInfo info);
}
