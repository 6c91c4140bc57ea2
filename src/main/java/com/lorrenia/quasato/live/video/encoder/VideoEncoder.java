/*
 * Joins the listener output, the renderer's timestamp source and its encoder interface with pause,
 * resume, rate changes, finish and key frame requests. A static factory picks the implementation.
 */
package com.lorrenia.quasato.live.video.encoder;

import com.lorrenia.stvideosdk.core.RecordingRenderer;

public interface VideoEncoder extends EncoderOutput, com.lorrenia.stvideosdk.core.encoder.TimestampSource, com.lorrenia.stvideosdk.core.encoder.VideoEncoder {

    void pause();

    void resume();

    /**
     * A value of -1 leaves that setting unchanged in both implementations.
     */
    void adjustEncoderConfig(int targetBitRate, int targetFps, int keyFrameInterval);

    void finish();

    void requestKeyFrame();

    // encoderType 0 selects the MediaCodec encoder, any other value the software one (2: low complexity preset)
    public static VideoEncoder create(
            RecordingRenderer engine,
            int width,
            int height,
            int bitRate,
            int frameRate,
            int iFrameInterval,
            boolean sparseKeyFrames,
            boolean variableBitrate,
            int encoderType) {
        // sparseKeyFrames and variableBitrate reach only the hardware encoder. The software one
        // gets lowComplexity true for encoderType 2, so 1 or any other non-zero value gets the
        // high preset.
        if (encoderType == 0) {
            HardwareVideoEncoder hardwareVideoEncoder =
                new HardwareVideoEncoder(
                        engine,
                        width,
                        height,
                        bitRate,
                        frameRate,
                        iFrameInterval,
                        sparseKeyFrames,
                        variableBitrate);
            return hardwareVideoEncoder;
        } else {
            SoftwareVideoEncoder softwareVideoEncoder =
                new SoftwareVideoEncoder(
                        engine,
                        width,
                        height,
                        bitRate,
                        frameRate,
                        iFrameInterval,
                        encoderType == 2);
            return softwareVideoEncoder;
        }
    }
}
