package com.lorrenia.quasato.audio;

/**
 * The audio codec that encodes a mixed track into the file that goes with the video.
 */
public final class AudioCodec {

    private AudioCodec() {
    }

    /** Told how the encoding of a track goes. */
    public interface Callback extends PlaybackCallbacks.Listener {
    }
}
