/*
 * Stand-in (stubs/) for the video SDK's hardware video decoder (MediaExtractor and MediaCodec
 * driven by the native engine), which this build can't run: it reads no samples and decodes
 * nothing; it keeps the state that the SDK's transcoder reads and reports the end at once.
 */
package com.lorrenia.stvideosdk.core.decode;

import android.media.MediaFormat;

import com.lorrenia.stvideosdk.core.exception.STVideoException;

/** Reads the video track of a file sample by sample and hands each to the buffer listener. */
public class VideoDecoder {
    private String sourcePath;
    private DecodeBufferListener bufferListener;
    private TranscodeCallback transcodeCallback;

    public void setSourcePath(String path) {
        sourcePath = path;
    }

    public void setBufferListener(DecodeBufferListener listener) {
        bufferListener = listener;
    }

    public void setTranscodeCallback(TranscodeCallback callback) {
        transcodeCallback = callback;
    }

    /** The video track's format; without an extractor only the mime type is known. */
    public MediaFormat getFormat() {
        return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 0, 0);
    }

    public void start() {
        if (transcodeCallback != null) {
            transcodeCallback.onError(new STVideoException("No video decoder for " + sourcePath));
        }
    }
}
