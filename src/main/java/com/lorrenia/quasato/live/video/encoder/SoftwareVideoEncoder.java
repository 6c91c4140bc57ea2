/*
 * Encodes AVC video with the software encoder from sdk.stari.av.MediaEncoder, which supplies the
 * input surface the RecordingRenderer draws into. prepare builds a MediaFormat plus a JSON "extra"
 * string of tuning options chosen by lowComplexity. Each setEnabled call asks the encoder to
 * render, and encoded output comes back through the onEncodedFrame callback, which forwards it to
 * the listener. createInputSurface applies new rates by resetting the same encoder. Key frame
 * requests do nothing.
 */
package com.lorrenia.quasato.live.video.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.lorrenia.stvideosdk.core.RecordingRenderer;
import com.lorrenia.stvideosdk.core.encoder.EncoderConfig;
import com.lorrenia.stvideosdk.core.exception.STVideoException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.stari.av.MediaEncoder;

public class SoftwareVideoEncoder implements VideoEncoder {

    private static final String TAG = "SoftwareVideoEncoder";

    private OutputListener listener;
    private MediaEncoder encoder;
    private Surface inputSurface;
    private RecordingRenderer engine;
    private EncoderConfig config;
    private int frameRate;
    /**
     * Makes prepare use lowParams instead of highParams; the factory sets it for encoderType 2.
     */
    private boolean lowComplexity = false;

    /**
     * Flat key/value list read two entries at a time, so its length must stay even. Compared with
     * highParams, it lowers complexity and turns off loop_filter, denoise and
     * background_detection.
     */
    private static final String[] lowParams = {
            "usage", "camera_realtime",
            "rc_mode", "timestamp",
            "slice_mode", "dyn",
            "complexity", "low",
            "cabac", "1",
            "skip_frames", "1",
            "load_balancing", "1",
            "loop_filter", "0",
            "denoise", "0",
            "background_detection", "0",
            "adaptive_quant", "1"
    };

    /**
     * Same keys as lowParams, with high complexity and those three options on.
     */
    private static final String[] highParams = {
            "usage", "camera_realtime",
            "rc_mode", "timestamp",
            "slice_mode", "dyn",
            "complexity", "high",
            "cabac", "1",
            "skip_frames", "1",
            "load_balancing", "1",
            "loop_filter", "1",
            "denoise", "1",
            "background_detection", "1",
            "adaptive_quant", "1"
    };

    SoftwareVideoEncoder(
            RecordingRenderer engine,
            int width,
            int height,
            int bitRate,
            int frameRate,
            int iFrameInterval,
            boolean lowComplexity) {
        this.engine = engine;
        config = EncoderConfig.create();

        config.setWidth(width);
        config.setHeight(height);
        config.setFrameRate(frameRate);
        config.setBitRate(bitRate);
        // An interval below 1, such as -1 or 0, becomes 1.
        config.setIFrameInterval(Math.max(iFrameInterval, 1));

        this.engine.setCustomEncoder(this);
        this.engine.setTimestampSource(this);
        this.engine.setEncodeBitrate(frameRate);
        this.frameRate = frameRate;

        this.lowComplexity = lowComplexity;
        // Created once, with onEncodedFrame as its output callback; prepare, createInputSurface,
        // setEnabled and stop all use this instance.
        this.encoder =
                MediaEncoder.create(
                        MediaEncoder.Type.SOFTWARE_VIDEO_ENCODER,
                        this::onEncodedFrame);
    }

    @Override
    public void setListener(OutputListener listener) {
        this.listener = listener;
    }

    /**
     * The config reaches the renderer here, just before pausing, because the constructor does not
     * pass it on.
     */
    @Override
    public void pause() {
        // force set pause config
        this.engine.setEncoderConfig(config);
        this.engine.pauseEncoding();
    }

    @Override
    public void resume() {
        this.engine.resumeEncoding();
    }

    /**
     * -1 keeps a value; the merged settings go to the renderer as the config to switch to.
     */
    @Override
    public void adjustEncoderConfig(int targetBitRate, int targetFps, int keyFrameInterval) {
        if (targetBitRate != -1) {
            this.config.setBitRate(targetBitRate);
        }
        if (targetFps != -1) {
            this.config.setFrameRate(targetFps);
        }
        if (keyFrameInterval != -1) {
            this.config.setIFrameInterval(keyFrameInterval);
        }
        EncoderConfig encoderConfig = com.lorrenia.stvideosdk.core.encoder.EncoderConfig.create();
        encoderConfig.setWidth(this.config.getWidth());
        encoderConfig.setHeight(this.config.getHeight());
        encoderConfig.setFrameRate(this.config.getFrameRate());
        encoderConfig.setBitRate(this.config.getBitRate());
        encoderConfig.setIFrameInterval(this.config.getIFrameInterval());
        this.engine.setSwitchSurfaceConfig(encoderConfig);
    }

    @Override
    public void finish() {

    }

    @Override
    public long getTimestampMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The listener must be set first, because both outcomes call it without a null check. A
     * failure reports onSetupResult(false) and then throws.
     */
    @Override
    public void prepare(EncoderConfig encoderConfig) throws STVideoException {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc",
                encoderConfig.getWidth(), encoderConfig.getHeight());
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, encoderConfig.getBitRate());
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, encoderConfig.getFrameRate());
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
                encoderConfig.getIFrameInterval());
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger("external-render", 1);

        JSONObject extra = new JSONObject();
        String[] params = lowComplexity ? lowParams : highParams;
        int len = params.length;
        // Steps by two, pairing each key with the entry after it, e.g. "complexity" with "low".
        for (int i = 0; i < len; i += 2) {
            try {
                extra.put(params[i], params[i + 1]);
            } catch (JSONException ignore) {
            }
        }
        mediaFormat.setString("extra", extra.toString());
        Log.i(TAG, "setup encoder:" + mediaFormat.toString());
        try {
            inputSurface = encoder.prepare(mediaFormat);
        } catch (IOException e) {
            listener.onSetupResult(false);
            throw new STVideoException(e.getMessage(), e);
        }
        listener.onSetupResult(true);
    }

    @Override
    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    public Surface createInputSurface(EncoderConfig encoderConfig) throws STVideoException {
        // A frame rate change is also passed to the renderer through setEncodeBitrate.
        if (frameRate != encoderConfig.getFrameRate()) {
            frameRate = encoderConfig.getFrameRate();
            engine.setEncodeBitrate(frameRate);
        }
        // Only size, rates and interval go into this format. The encoder is reset with it and the
        // new surface is kept in inputSurface, while the method returns null.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc",
                encoderConfig.getWidth(), encoderConfig.getHeight());
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, encoderConfig.getBitRate());
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, encoderConfig.getFrameRate());
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
                encoderConfig.getIFrameInterval());
        Log.i(TAG, "hot-config encoder:" + mediaFormat.toString());
        try {
            inputSurface = encoder.reset(mediaFormat);
        } catch (IOException e) {
            listener.onSetupResult(false);
            throw new STVideoException(e.getMessage(), e);
        }
        return null;
    }

    /** The renderer's flush: the next frame is a key frame. */
    @Override
    public void start() {
        requestKeyFrame();
    }

    @Override
    public void requestKeyFrame() {
        // noop
    }

    /**
     * Triggers one render on the encoder; any output comes back through onEncodedFrame.
     */
    @Override
    public void setEnabled(boolean endOfStream) {
        encoder.render();
    }

    @Override
    public void stop() {
        encoder.release();
    }

    /**
     * Sends codec config data to onCodecConfig and stops there. Every other buffer goes to onFrame
     * with type 42 or 41, the system timestamp times 10000, and duration -1.
     */
    private void onEncodedFrame(
            MediaFormat mediaFormat,
            EnumSet<MediaEncoder.Flags> flags,
            long systemTimestampUs,
            long timestampUs,
            ByteBuffer encodedData) {
        // Copies limit() bytes starting at the buffer's position, so the buffer must be at
        // position 0.
        byte[] data = new byte[encodedData.limit()];
        encodedData.get(data);
        if (flags.contains(MediaEncoder.Flags.CODEC_CONFIG)) {
            listener.onCodecConfig(data);
            return;
        }

        // 42 marks a key frame, 41 any other frame
        int frameType =
                flags.contains(MediaEncoder.Flags.KEY_FRAME)
                        ? 42
                        : 41;

        listener.onFrame(data, data.length, frameType, systemTimestampUs * 10000, -1);
    }
}
