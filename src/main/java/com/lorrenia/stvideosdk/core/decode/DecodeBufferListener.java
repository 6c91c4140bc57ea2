package com.lorrenia.stvideosdk.core.decode;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Receives each sample that the extractor reads from the source video, with its buffer info.
 */
public interface DecodeBufferListener {

    void onDecodedBuffer(ByteBuffer bytes, MediaCodec.BufferInfo info);
}
