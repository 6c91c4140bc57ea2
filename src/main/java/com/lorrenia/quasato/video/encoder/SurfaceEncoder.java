package com.lorrenia.quasato.video.encoder;

import com.lorrenia.quasato.live.video.encoder.MediaCodecSurfaceEncoder;

/**
 * The capture's H.264 encoder, fed through its input surface: the live part's surface encoder,
 * for a recording whose file (filePath) the native engine writes from the packets that it pulls.
 */
public class SurfaceEncoder extends MediaCodecSurfaceEncoder {

    private final String filePath;

    public SurfaceEncoder(String filePath, int width, int height, int bitRate, int frameRate, long startTimeMs) throws Exception {
        super(width, height, bitRate, frameRate, -1, startTimeMs);
        this.filePath = filePath;
    }
}
