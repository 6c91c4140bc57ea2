package com.lorrenia.quasato.controller;

import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.FinishParam;
import com.lorrenia.quasato.audio.parms.SMFinishResult;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.server.SMAudioServer;

/**
 * A plain recording session on the audio engine (the distortion tool's): the microphone into a
 * file, at a sample rate, for a while; its status tells how good the take is and where the voice
 * starts. The engine scores nothing here (SMAudioServer is a plain stand-in), so a take's quality
 * is 1 when it ran and 0 when it recorded nothing.
 */
public class ServerController {

    private SMAudioServer server;
    private final Status status = new Status();

    /**
     * A session at this sample rate and buffer size that records into the file; the channel count
     * and the longest take (ms) are the engine's, which the stand-in records mono and unbounded.
     */
    public void create(int sampleRate, int channels, int bufferSize, int latency, String filePath, int maxDurationMs)
            throws SMAudioException {
        server = new SMAudioServer();
        server.init(sampleRate, bufferSize, latency, 0);
        server.setRecordOutput(SMSourceParam.build().setPath(filePath));
    }

    public void start() throws SMAudioException {
        if (server == null) {
            throw new SMAudioException(SMAudioServer.ERROR_STATUS, "not created");
        }
        server.changeState(AudioServer.AudioCommand.START);
    }

    /** Ends the take and writes its file; the status then tells of it. */
    public void stop() throws SMAudioException {
        if (server == null || server.getState() == null || server.getState() == AudioServer.AudioCommand.STOP) {
            return;
        }
        SMFinishResult result = server.finish(new FinishParam(0, 0));
        status.quality = result.getDuration() > 0 ? 1 : 0;
        status.startTimeMs = result.getVoiceStartTimeMs();
    }

    public void destroy() {
        if (server != null) {
            server.release();
            server = null;
        }
    }

    public Status getStatus() {
        return status;
    }

    /** The last take's quality (higher is better) and where its voice starts (ms). */
    public static class Status {
        private int quality;
        private long startTimeMs;

        public int getQuality() {
            return quality;
        }

        public long getStartTimeMs() {
            return startTimeMs;
        }
    }
}
