/*
 * Lets an encoder hand its setup outcome, its codec configuration bytes and its encoded frames to
 * one registered listener.
 */
package com.lorrenia.quasato.live.video.encoder;

public interface EncoderOutput {

    void setListener(OutputListener listener);

    public interface OutputListener {

        void onSetupResult(boolean success);

        void onCodecConfig(byte[] codecConfig);

        void onFrame(byte[] data, int size, int flags, long timestamp, long duration);
    }
}
