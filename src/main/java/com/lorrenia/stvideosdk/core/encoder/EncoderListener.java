package com.lorrenia.stvideosdk.core.encoder;

/**
 * The clock that the encoder stamps recorded frames with, set by the recording side (the time of
 * the audio being recorded); without one the camera controller falls back to its own clock.
 */
public interface EncoderListener extends TimestampSource {
}
