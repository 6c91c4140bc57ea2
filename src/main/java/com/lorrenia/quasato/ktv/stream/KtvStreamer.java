/*
 * Sends encoded AAC audio to the KTV stream through the SDK Streamer. The expected order is:
 * construction, which sets the SDK client info; then configureAudio, setListener and setUrl; then
 * open; then sendSequenceHeader and sendAudioData; and close at the end. The send methods do
 * nothing until open has created a streamer. The sequence header also needs the format built by
 * configureAudio.
 */
package com.lorrenia.quasato.ktv.stream;

import android.media.AudioFormat;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.TextUtils;

import com.lorrenia.framework.App;
import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.utils.AudioEngineProvider;

import java.util.Arrays;
import java.util.HashMap;

import sdk.stari.net.Stream;
import sdk.stari.net.Streamer;

public class KtvStreamer {

    private String url = null;
    private Streamer streamer = null;
    private MediaFormat audioFormat = null;
    /**
     * Extra stream options handed to Streamer.create. It stays empty until configureAudio replaces
     * it with the max-delay entry.
     */
    private HashMap<String, Object> extras = new HashMap<>();
    private int bitrate;
    private Streamer.Listener listener;

    public KtvStreamer() {
        KaxPreloader.setClientInfo(UserPreferences.instance.getCurrentUserId(), UserPreferences.instance.getOauthToken());
    }

    /**
     * Configure audio properties
     */
    public void configureAudio(String profile, long mixId) {
        // Falls back to 44100 when no system audio info is available; otherwise the system sample
        // rate overrides the StreamConfig default.
        int inputSampleRate = 44100;
        SystemAudioInfo systemAudioInfo = AudioEngineProvider.getSystemAudioInfo(App.INSTANCE);
        if (systemAudioInfo != null) {
            inputSampleRate = systemAudioInfo.getSampleRate();
        }

        StreamConfig config = new StreamConfig();
        config.sampleRate = inputSampleRate;

        audioFormat = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC, config.sampleRate, config.channelCount);
        // StreamConfig's default of two channels picks the stereo mask; one channel would pick
        // mono.
        audioFormat.setInteger(
                MediaFormat.KEY_CHANNEL_MASK, config.channelCount == 1 ?
                        AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);

        HashMap<String, Object> extras = new HashMap<>();
        extras.put("max-delay", config.maxDelay);
        this.extras = extras;
        // Kept so getBitrate can report it: 48000 with the default config, 0 before configureAudio
        // runs.
        bitrate = config.bitrate;
    }

    /**
     * Set the listener
     *
     * @param listener 监听器
     */
    public void setListener(Streamer.Listener listener) {
        this.listener = listener;
    }

    /**
     * Set stream url
     *
     * @param url stream url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Open stream
     */
    public void open() {
        // An empty or null url leaves streamer null, so the later send calls do nothing.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            HashMap<String, Object> flags = new HashMap<>();
            flags.put("init-bitrate", 600);
            // extras and listener are read here, so configureAudio and setListener must come
            // before open.
            streamer = Streamer.create(Stream.Type.KTV, uri,
                    600 * 1000, extras, flags,
                    listener);
        }
    }

    /**
     * Close stream
     */
    public void close() {
        if (streamer != null) {
            streamer.close();
        }
    }

    /**
     * Send audio sequence header
     *
     * @param csd codec specific data
     */
    public void sendSequenceHeader(byte[] csd) {
        if (streamer != null && audioFormat != null) {
            streamer.setAudioSequenceHeader(csd, audioFormat);
        }
    }

    /**
     * Send audio data
     *
     * @param buffer audio data
     */
    public void sendAudioData(byte[] buffer, int length, long timeStamp, long extraTime) {
        // Both times are divided by 10000 with integer division; for example, 12345678 becomes
        // 1234.
        long scaledTimeStamp = timeStamp / 10000;
        long scaledExtraTime = extraTime / 10000;
        if (streamer != null) {
            // A full buffer is sent as is; otherwise only its first length bytes are copied, e.g.
            // length 1024 of a 4096-byte buffer. Each audio packet is followed by the extra time
            // at the same scaled timestamp.
            byte[] data = length == buffer.length ? buffer : Arrays.copyOf(buffer, length);
            streamer.sendAudioData(scaledTimeStamp, data);
            streamer.sendExtraTime(scaledTimeStamp, scaledExtraTime);
        }
    }

    public int getBitrate() {
        return bitrate;
    }
}
