package com.lorrenia.quasato.audio;

/**
 * Stand-in for the native audio engine's codec player of API 16 and 17: the same stand-in as
 * {@link AudioPlayerApi18}.
 */
public class AudioPlayerApi16 extends AudioPlayerApi18 {

    public AudioPlayerApi16(String sourcePath, String outputPath) {
        super(sourcePath, outputPath);
    }
}
