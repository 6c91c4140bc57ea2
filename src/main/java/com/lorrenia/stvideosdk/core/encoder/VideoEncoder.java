/*
 * Declares an encoder that takes its frames from a Surface: prepare it with an EncoderConfig,
 * obtain the input Surface, then enable, start and stop it.
 */
package com.lorrenia.stvideosdk.core.encoder;

import android.view.Surface;

import com.lorrenia.stvideosdk.core.exception.STVideoException;

public interface VideoEncoder {
    void prepare(EncoderConfig config) throws STVideoException;

    Surface createInputSurface(EncoderConfig config) throws STVideoException;

    Surface getInputSurface();

    void setEnabled(boolean enabled);

    void start();

    void stop();
}
