/*
 * Writes encoded video into an MP4 file through MediaMuxer, building on BaseEncoder. createMuxer
 * must run before the encoder reports its output format. onFormatChanged then adds the single
 * track and starts the muxer. Each encoded buffer is then written to that track. finish stops the
 * muxer only if a track was added, and release frees the base encoder and then the muxer.
 */
package com.lorrenia.stvideosdk.core.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.lorrenia.stvideosdk.core.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MuxerEncoder extends BaseEncoder {
    private MediaMuxer muxer; //写入文件的混合器
    private int trackIndex = -1; //写入文件的轨道号，用于写入编码数据

    public MuxerEncoder(int width, int height, int bitRate) {
        super(width, height, bitRate, 30, 2);
    }

    public void createMuxer(String mp4FilePath) throws IOException {
        muxer = new MediaMuxer(mp4FilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void finish() {
        setEnabled(true);
        if (trackIndex >= 0) {
            try {
                muxer.stop();
            } catch (Exception e) {
                Logger.error("stop MediaMuxer error", e);
            }
            // Resetting to -1 means a second finish call skips muxer.stop.
            trackIndex = -1;
        }
    }

    @Override
    public void release() {
        super.release();

        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            muxer = null;
        }
    }

    @Override
    protected void onFormatChanged(MediaFormat spsFormat) {
        // The track must be added before start, because MediaMuxer rejects addTrack once it has
        // started.
        trackIndex = muxer.addTrack(spsFormat);
        muxer.start();
    }

    @Override
    protected void onEncodedData(ByteBuffer encodedBuffer, MediaCodec.BufferInfo info) {
        // After release has nulled the muxer, late encoded buffers are dropped rather than
        // written.
        if (muxer != null) {
            muxer.writeSampleData(trackIndex, encodedBuffer, info);
        }
    }
}
