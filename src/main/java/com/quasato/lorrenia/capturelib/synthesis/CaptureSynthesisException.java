package com.quasato.lorrenia.capturelib.synthesis;

import com.lorrenia.quasato.common.SMMediaException;

/**
 * A step of putting a capture together failed; the code tells the step (100 mixing the music,
 * 101 making the video, 102 putting the sound into the video).
 */
public class CaptureSynthesisException extends SMMediaException {

    public CaptureSynthesisException(int errCode, String errMsg) {
        super(errCode, errMsg);
    }
}
