package com.lorrenia.quasato.general.bean;

/**
 * The server's answer to the audio info that the device reports (LatencyInfoManager.uploadAudioInfo):
 * the report was taken; it carries nothing that the app reads.
 */
public class LatencyResponse {
}
