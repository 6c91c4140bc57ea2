package com.lorrenia.quasato.audio.engine;

/**
 * The audio engine's outputs to its users.
 */
public interface IAudioEngine {

    /** Takes the engine's encoded audio: the codec header first, then the frames. */
    interface AudioDataCallback {
        void onData(byte[] data, int size, long pts, long dts);

        void onCodecConfig(byte[] codecConfig);
    }
}
