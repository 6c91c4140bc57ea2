/*
 * Sends the room's audio through KtvStreamer and reports its QoS as StreamReporter stats. init
 * configures the sender and registers this class as its Streamer.Listener, and updateSession sets
 * the URL and opens the connection. The sender's onConnected and onClose become ReporterListener
 * events. Periodic stats start only once a connection exists and startStreaming has been called.
 * Each sample derives outgoing and dropped bitrate from the Streamer's audio Qos counters.
 */
package com.lorrenia.ktvlib.stream.sdk;

import android.os.SystemClock;

import com.lorrenia.ktvlib.stream.StreamEngine;
import com.lorrenia.ktvlib.stream.StreamReporter;
import com.lorrenia.quasato.ktv.stream.KtvStreamer;

import sdk.stari.net.Qos;
import sdk.stari.net.Streamer;

public class KtvStreamReporter extends StreamReporter implements Streamer.Listener {

    private KtvStreamer sender;
    private byte[] audioCodecConfig;
    private Streamer streamer;
    /**
     * Qos from the previous sample; the outgoing bitrate after the first sample uses the byte
     * delta since it.
     */
    private Qos previousQos;
    /**
     * Latches on the first connect that has a listener, so onConnected is reported and reporting
     * restarted only once.
     */
    private boolean connected = false;
    /**
     * Time reporting was last restarted, used for the first bitrate sample; -1 until then.
     */
    private long startTime = -1;
    private long lastSampleTime = -1;
    /**
     * Bitrate read from the sender after init. The dropped bitrate divides by it and returns 0
     * while it is not positive.
     */
    private int audioBitrate = -1;
    /**
     * Set by startStreaming; together with connected it gates restartReporting.
     */
    private boolean requested = false;

    public KtvStreamReporter() {
        sender = new KtvStreamer();
    }

    @Override
    public String getRoomType() {
        return "kaxroom";
    }

    @Override
    public void onBitrateChange(Streamer streamer, int oldBitrate, int newBitrate, int reason) {
    }

    @Override
    public void onConnected(Streamer streamer, String url, String channelId) {
        logEvent("onConnected");
        // Kept so the bitrate getters can read its audio Qos; until then they return 0.
        this.streamer = streamer;
        if (listener != null && !connected) {
            connected = true;
            listener.onConnected();
            restartReporting();
        }

        // Sends any stored codec config on every connect, even when the latch is already set, so
        // each connection gets the sequence header.
        if (audioCodecConfig != null && sender != null) {
            sender.sendSequenceHeader(audioCodecConfig);
        }
    }

    @Override
    public void onForceVideoKeyFrame(Streamer streamer) {

    }


    @Override
    public void onClose(Streamer streamer, int errorCode, String reason) {
        logEvent("onClose");
        // Close code 2 becomes onClosed; any other code becomes onError with a fixed error string.
        if (errorCode == 2) {
            if (listener != null) {
                listener.onClosed();
            }
        } else {
            if (listener != null) {
                listener.onError("103004002");
            }
        }
    }

    @Override
    public void init(final StreamEngine engine, String type, long delay) {
        sender.configureAudio(type, delay);
        sender.setListener(this);
        audioBitrate = sender.getBitrate();
    }

    @Override
    public void updateSession(String... params) {
        // Null or empty params keep the previous URL; open is called in either case.
        if (params != null && params.length > 0) {
            String url = params[0];
            sender.setUrl(url);
        }
        sender.open();
    }

    @Override
    public void startStreaming() {
        requested = true;
        restartReporting();
    }

    @Override
    public void sendAudioData(byte[] data, int length, long timestamp, long delay) {
        logEvent("setAudioData");
        sender.sendAudioData(data, length, timestamp, delay);
    }

    @Override
    public void setCodecConfig(byte[] audioCodecConfig) {
        logEvent("setAudioCodecConfig");
        this.audioCodecConfig = audioCodecConfig;
        // Stored so onConnected can send it again, and sent right away too.
        sender.sendSequenceHeader(this.audioCodecConfig);
    }

    public void stop() {
        stopReporting();
        sender.close();

        // listener is used without a null check, so setListener must run before stop.
        listener.onStopped();
    }

    private void logEvent(String log) {
    }

    @Override
    public int getOutgoingBitrate() {
        int bitrate = 0;
        if (streamer != null) {
            Qos qos = streamer.getAudioQos();
            if (qos != null) {
                long interval;
                long total;
                // First sample: average since startTime. For example, 64000 bytes give
                // 64000*8/1024 = 500 kbit, and over 4000 ms that is 500*1000/4000 = 125.
                if (previousQos == null) {
                    interval = SystemClock.elapsedRealtime() - startTime;
                    total = qos.getOutgoingBytes() * 8 / 1024;
                    if (interval > 0) {
                        bitrate = (int) (total * 1000 / interval);
                    }
                } else {
                    // Later samples use the delta since previousQos: 16000 new bytes give 125
                    // kbit, and over 1000 ms that is 125.
                    interval = SystemClock.elapsedRealtime() - lastSampleTime;
                    total = (qos.getOutgoingBytes() - previousQos.getOutgoingBytes()) * 8 / 1024;
                    if (interval > 0) {
                        bitrate = (int) (total * 1000 / interval);
                    }
                }
                previousQos = (Qos) qos.clone();
                // lastSampleTime moves together with previousQos, so the next delta covers exactly
                // one interval.
                lastSampleTime = SystemClock.elapsedRealtime();
            }
        }
        return bitrate;
    }

    @Override
    public int getDroppedBitrate() {
        if (streamer != null) {
            Qos qos = streamer.getAudioQos();
            if (qos != null) {
                // Bytes neither outgoing nor dropped, times 8, then scaled by 1000 over
                // audioBitrate. For example, 1000 such bytes with audioBitrate 64000 give
                // 8000/64000*1000 = 125.
                long kbps = (qos.getTotalBytes() - qos.getOutgoingBytes() - qos.getDroppedBytes()) * 8;
                if (audioBitrate > 0) {
                    return (int) ((double) kbps * 1D / (double) audioBitrate * 1000);
                }
            }
        }
        return 0;
    }

    /**
     * Reached from both startStreaming and onConnected; synchronized so their stop-then-start
     * sequences cannot interleave.
     */
    private synchronized void restartReporting() {
        // Whichever of connect and startStreaming happens second starts reporting; a later
        // startStreaming restarts the timer.
        if (requested && connected) {
            stopReporting();
            startReporting();
            // Marks the restart for the first-sample average in getOutgoingBitrate.
            startTime = SystemClock.elapsedRealtime();
        }
    }
}
