/*
 * Stand-in (stubs/) for the video SDK's hardware video decoder (MediaExtractor and MediaCodec
 * driven by the native engine), which this build can't run: it reads no samples and decodes
 * nothing; it keeps the state that the SDK's transcoder reads and reports the end at once.
 */
package com.lorrenia.stvideosdk.core.decode;

import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/** The decoder codec that renders into the transcoder's surface and reports each frame's time. */
public class DecoderManager {
    public interface FrameTimeListener {
        void onFrameTime(long presentationTimeUs);
    }

    private FrameTimeListener frameTimeListener;

    public void setFrameTimeListener(FrameTimeListener listener) {
        frameTimeListener = listener;
    }

    public void configure(MediaFormat format, Surface surface) throws IOException {
        throw new IOException("No video decoder for " + format.getString(MediaFormat.KEY_MIME));
    }

    public int dequeueInputBuffer() {
        return -1;
    }

    public ByteBuffer getInputBuffer(int index) {
        throw new IllegalStateException("decoder not configured");
    }

    public void queueInputBuffer(int index, int size, long presentationTimeUs, boolean endOfStream) {
    }

    public void drainOutput() {
    }

    public void release() {
    }
}
