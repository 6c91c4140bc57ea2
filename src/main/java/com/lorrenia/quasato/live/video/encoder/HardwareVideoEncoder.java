/*
 * Drives an Android MediaCodec AVC encoder that takes its input from a surface the
 * RecordingRenderer draws into, and passes encoded frames to an OutputListener. The constructor
 * registers the object with the renderer. prepare then builds and starts the codec through
 * configureCodec, retrying on failure, and each setEnabled call pulls finished output through
 * drainOutput. A new config given to createInputSurface is first parked in pendingConfig.
 * drainOutput hands it back to the renderer only when the next key frame is near, and the codec is
 * then reset or rebuilt with the new rates. lastKeyFrameMs and lastPtsUs are shared by the key
 * frame logic and the output path.
 */
package com.lorrenia.quasato.live.video.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.lorrenia.stvideosdk.core.RecordingRenderer;
import com.lorrenia.stvideosdk.core.encoder.EncoderConfig;
import com.lorrenia.stvideosdk.core.exception.STVideoException;

import java.nio.ByteBuffer;

public class HardwareVideoEncoder implements VideoEncoder {

    private RecordingRenderer engine;
    private MediaCodec codec;
    private MediaFormat mediaFormat;
    private Surface inputSurface;
    private EncoderConfig config;
    private int frameRate;
    /**
     * When true, the codec's own key frame interval is stretched tenfold, and drainOutput requests
     * sync frames itself at the configured interval.
     */
    private boolean sparseKeyFrames;
    /**
     * Latest bytes from a BUFFER_FLAG_CODEC_CONFIG buffer. They are resent to the listener before
     * every key frame and stay null until such a buffer arrives.
     */
    private byte[] codecConfig;
    private OutputListener listener;
    private int bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
    /**
     * Presentation time of the last frame passed on; drainOutput drops any later buffer that
     * carries an earlier time.
     */
    private long lastPtsUs = 0;
    /**
     * Time of the last key frame in ms. drainOutput sets it from presentation times and
     * requestKeyFrame sets it from the wall clock.
     */
    private long lastKeyFrameMs = 0;
    /**
     * Config held back by createInputSurface until drainOutput finds the next key frame near; null
     * when nothing is waiting.
     */
    private EncoderConfig pendingConfig;
    /**
     * Only set at its declaration, so the deferral in createInputSurface applies to every call
     * that drainOutput has not released.
     */
    private boolean awaitingConfig = true;
    /**
     * Set by drainOutput when it hands the pending config to the renderer. createInputSurface
     * clears it, so each release lets one call through.
     */
    private boolean reconfigured = false;
    private int lastFlag = 0;
    private long lastTimestamp = 0;

    public HardwareVideoEncoder(
            RecordingRenderer engine,
            int width,
            int height,
            int bitRate,
            int frameRate,
            int iFrameInterval,
            boolean sparseKeyFrames,
            boolean variableBitrate) {
        this.engine = engine;
        this.config = EncoderConfig.create();
        // -1 stands for no interval given and becomes 1 second.
        if (iFrameInterval == -1) {
            iFrameInterval = 1;
        }
        this.config.setWidth(width)
            .setHeight(height)
            .setFrameRate(frameRate)
            .setBitRate(bitRate)
            .setIFrameInterval(iFrameInterval);
        this.sparseKeyFrames = sparseKeyFrames;
        this.bitrateMode = variableBitrate ? MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR : MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;

        // Registers this object with the renderer as both its encoder and its timestamp source
        // before the initial config is handed over.
        this.engine.setCustomEncoder(this);
        this.engine.setTimestampSource(this);
        this.engine.setEncoderConfig(this.config);
        // The renderer gets the frame rate through setEncodeBitrate; createInputSurface repeats
        // this whenever the frame rate changes.
        this.engine.setEncodeBitrate(frameRate);
        this.frameRate = frameRate;
    }

    @Override
    public void pause() {
        this.engine.pauseEncoding();
    }

    @Override
    public void resume() {
        this.engine.resumeEncoding();
    }

    /**
     * Each argument equal to -1 keeps its current value. The merged width, height, rates and
     * interval are copied into a config from EncoderConfig.create() and handed to the renderer as
     * the config to switch to. For example, (800000, -1, -1) changes only the bit rate.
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
        this.engine.finishEncoding();
    }

    /**
     * Creates the MediaCodec, sets up its input surface and starts it. Any failure propagates to
     * prepare's retry loop.
     */
    private void configureCodec(EncoderConfig config) throws Exception {
        mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.getWidth(), config.getHeight());
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitRate());
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFrameRate());
        // With sparse key frames the codec gets ten times the configured interval, e.g. 2 s
        // becomes 20 s, so drainOutput's own requests produce the key frames on time.
        int iFrameInterval = config.getIFrameInterval() * (this.sparseKeyFrames ? 10 : 1);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, this.bitrateMode);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        CodecProfile.getInstance().configure(config.getFrameRate(), iFrameInterval, config.getBitRate());

        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (Exception e) {
            throw e;
        }

        try {
            startCodec(mediaFormat);
        } catch (Exception e2) {
            Log.e(TAG, "" + e2);
            // On API 21+ a CodecException is handled by its kind. A recoverable error stops and
            // restarts the same codec, and a transient one waits 500 ms and calls start again. Any
            // other kind releases the codec and starts a fresh one. Any other exception is
            // rethrown, and a failure during recovery also propagates.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    if (e2 instanceof MediaCodec.CodecException) {
                        MediaCodec.CodecException e22 = (MediaCodec.CodecException) e2;
                        Log.e(TAG, "isRecoverable = " + e22.isRecoverable() + ", isTransient = " + e22.isTransient());
                        if (e22.isRecoverable()) {
                            if (codec == null) {
                                throw e2;
                            }
                            codec.stop();
                            startCodec(mediaFormat);
                        } else {
                            if (e22.isTransient()) {
                                Thread.sleep(500);
                                codec.start();
                            } else {
                                if (null != codec) {
                                    codec.release();
                                }
                                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                                startCodec(mediaFormat);
                            }
                        }
                    } else {
                        throw e2;
                    }
                } catch (Exception e3) {
                    throw e3;
                }
            } else {
                throw e2;
            }
        }
    }

    /**
     * Shared by every prepare call and never reset. There are 5 retries in total for the
     * object's life, so once they are used up a call makes only one attempt.
     */
    int retryCount = 5;

    /**
     * Calls configureCodec until it succeeds or retryCount runs out, waiting 500 ms between
     * attempts. With a fresh count of 5 a call makes up to 6 attempts, because the sixth failure
     * tests 0 > 0. A failure is reported as onSetupResult(false) instead of thrown.
     */
    @Override
    public void prepare(EncoderConfig encoderConfig) throws STVideoException {
        boolean success = true;
        while (true) {
            try {
                configureCodec(encoderConfig);
                break;
            } catch (Exception e) {
                // A half-built codec is released and nulled, so the next attempt starts from a new
                // one and stop() skips it.
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
                if (retryCount-- > 0) {
                    try {
                        Thread.sleep(500);

                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    success = false;
                    break;
                }
            }
        }
        // The outcome is reported only if a listener was set before prepare.
        if (listener != null) {
            listener.onSetupResult(success);
        }
    }

    @Override
    public Surface getInputSurface() {
        return this.inputSurface;
    }

    /**
     * Returns null when the config is deferred or changes nothing; otherwise returns the new input
     * surface.
     */
    @Override
    public Surface createInputSurface(EncoderConfig encoderConfig) throws STVideoException {
        // Parks the config. drainOutput later gives pendingConfig back to the renderer near the
        // next key frame and sets reconfigured, letting the following call through. A newer parked
        // config replaces an older one.
        if (awaitingConfig && !reconfigured) {
            pendingConfig = encoderConfig;
            return null;
        }
        reconfigured = false;
        // Only bit rate, frame rate and key frame interval are compared, so a change of width or
        // height alone returns null.
        if (encoderConfig.getBitRate() == mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE) &&
            encoderConfig.getFrameRate() == mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE) &&
            encoderConfig.getIFrameInterval() == mediaFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL)) {
            return null;
        }
        if (encoderConfig.getFrameRate() != frameRate) {
            frameRate = encoderConfig.getFrameRate();
            engine.setEncodeBitrate(frameRate);
        }
        // On API 21+ the same codec is reset and configured again. The old surface is released
        // after configure and a fresh one is created before start.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (codec != null) {
                    codec.reset();
                }

                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, encoderConfig.getBitRate());
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, encoderConfig.getFrameRate());
                mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrateMode);
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, encoderConfig.getIFrameInterval());
                CodecProfile.getInstance().configure(encoderConfig.getFrameRate(), encoderConfig.getIFrameInterval(), encoderConfig.getBitRate());
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                if (inputSurface != null) {
                    inputSurface.release();
                }
                inputSurface = codec.createInputSurface();
                codec.start();
                Log.i(
                        TAG, String.format("hotConfig success bitRate:%d, frameRate:%d,iframe:%d", encoderConfig.getBitRate(), encoderConfig.getFrameRate(), encoderConfig.getIFrameInterval()));
                return inputSurface;
            } catch (Exception ex) {
                // Any failure surfaces as STVideoException carrying the cause's message.
                throw new STVideoException(ex.getMessage());
            }
        } else { // MediaCodec.reset() needs API 21, so rebuild the encoder from scratch
            try {
                if (codec != null) {
                    codec.stop();
                    codec.release();
                    codec = null;
                }
                if (inputSurface != null) {
                    inputSurface.release();
                    inputSurface = null;
                }

                // configureCodec builds the new codec and sets inputSurface, which is then
                // returned.
                configureCodec(encoderConfig);
                Log.i(
                        TAG, String.format("hotConfig release and setup success bitRate:%d, frameRate:%d,iframe:%d", encoderConfig.getBitRate(), encoderConfig.getFrameRate(), encoderConfig.getIFrameInterval()));
                return inputSurface;
            } catch (Exception ex) {
                throw new STVideoException(ex.getMessage());
            }
        }
    }

    /** The renderer's flush: the next frame is a key frame. */
    @Override
    public void start() {
        requestKeyFrame();
    }

    /**
     * On API 19+ with a codec present, asks for a sync frame and stamps lastKeyFrameMs with the
     * wall clock. Otherwise it does nothing, and errors are swallowed.
     */
    @Override
    public void requestKeyFrame() {
        long now = getTimestampMillis();
        try {
            if (codec != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                codec.setParameters(params);
                lastKeyFrameMs = now;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Drains up to 10 times until a call yields frame data. Each dequeue waits up to 100 ms, so a
     * call can block about one second when no output comes.
     */
    @Override
    public void setEnabled(boolean endOfStream) {
        boolean encodedData = false;
        int tryCount = 0;
        while ((tryCount < 10) && !encodedData) {
            encodedData = drainOutput();
            ++tryCount;
        }
    }

    /**
     * Stops and releases the codec and the surface and nulls both, so a repeated call does
     * nothing; exceptions are only printed.
     */
    @Override
    public void stop() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * MediaCodec requires configure before createInputSurface, and the surface before start.
     */
    private void startCodec(MediaFormat mediaFormat) {
        codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    /**
     * Dequeues one output buffer. When it holds a frame, copies it out, tags key frames and runs
     * the sparse key frame and pending config checks. It returns the buffer to the codec, then
     * calls the listener. Returns true when the buffer carried frame data, even if the frame is
     * then dropped for an old timestamp; status codes such as INFO_TRY_AGAIN_LATER return false.
     */
    private boolean drainOutput() {
        byte[] frameData = null;
        int encoderStatus;
        int flags = 41; // frame type passed to the listener: 41 for other frames, 42 for key frames
        boolean parsed = false;
        try {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();

            // Waits up to 100000 µs, that is 100 ms, for output.
            encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 100000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.i(TAG, "no output available yet");
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.i(TAG, " not expected for an encoder");
                encoderOutputBuffers = codec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.d(TAG, "encoder output format changed: " + codec.getOutputFormat());
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                ByteBuffer outputBuffer = encoderOutputBuffers[encoderStatus];
                if (outputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                // Config bytes go to codecConfig and the size is zeroed, so the rest of the method
                // treats the buffer as carrying no frame.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    if (bufferInfo.size != 0) {
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                        codecConfig = new byte[bufferInfo.size];
                        outputBuffer.get(codecConfig, 0, bufferInfo.size);
                    } else {
                        Log.i(TAG, "why bufferInfo.size is equals 0");
                    }
                    bufferInfo.size = 0;
                }
                parsed = bufferInfo.size != 0;

                // Frame length in ms by integer division, e.g. 30 fps gives 33; it serves as slack
                // before a key frame is due.
                int duration = 1000 / frameRate; // in ms
                long currentTimeMillis = bufferInfo.presentationTimeUs / 1000;
                // A frame is passed on only if it is non-empty and not older than the last one; an
                // equal presentation time is allowed.
                boolean bufferAvailable = bufferInfo.size != 0 && bufferInfo.presentationTimeUs >= lastPtsUs;
                if (bufferAvailable) {
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    lastPtsUs = bufferInfo.presentationTimeUs;

                    frameData = new byte[bufferInfo.size];
                    outputBuffer.get(frameData, 0, bufferInfo.size);
                    // Reads the NAL type from the byte after a 4-byte start code. A frame shorter
                    // than five bytes throws here and is dropped by the catch below.
                    byte nal_type = (byte) (frameData[4] & 0x1F);
                    if (nal_type == 7) { // SPS
                        frameData = H264NalUtils.ensureStartCode(frameData);
                        nal_type = (byte) (frameData[4] & 0x1F);
                    }
                    if (nal_type == 5) { // IDR slice
                        flags = 42;
                        lastKeyFrameMs = currentTimeMillis;
                    }
                } else if (bufferInfo.size != 0) {
                    Log.d(
                            TAG, "presentationTimeUs:" + bufferInfo.presentationTimeUs +
                                    " < last");
                }

                boolean shouldRequestIFrame = false;

                if (bufferAvailable) {
                    // With sparse key frames, a sync frame is requested once a frame lands within
                    // one frame of the configured interval since the last key frame. For example,
                    // 2 s at 30 fps triggers at 2000 - 33 = 1967 ms.
                    if (sparseKeyFrames && currentTimeMillis - lastKeyFrameMs >= (config.getIFrameInterval() * 1000 - duration)) { // close to next key frame
                        shouldRequestIFrame = true;
                    }
                }

                // frameData is already a copy, so the buffer can go back to the codec before the
                // listener runs.
                codec.releaseOutputBuffer(encoderStatus, false);

                // A pending config is released only near the next key frame, measured with the
                // wall clock. Releasing it cancels this frame's key frame request.
                if (pendingConfig != null) {
                    long time = System.currentTimeMillis();
                    int iFrameInterval = config.getIFrameInterval() * 1000;
                    if (time - lastKeyFrameMs >= (iFrameInterval - duration)) { // close to next key frame
                        reconfigured = true;
                        engine.setSwitchSurfaceConfig(pendingConfig);
                        pendingConfig = null;
                        shouldRequestIFrame = false;
                    }
                }

                if (shouldRequestIFrame) {
                    requestKeyFrame();
                    // Replaces the wall-clock value that requestKeyFrame stored with this frame's
                    // presentation time, so the next sparse check compares presentation times.
                    lastKeyFrameMs = currentTimeMillis;
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.w(TAG, "reached end of stream unexpectedly");
                }
            }
        } catch (Exception ex) {
            // Any error drops the current frame.
            ex.printStackTrace();
            frameData = null;
        }


        // Each key frame is preceded by the stored codec config. The frame goes out with lastPtsUs
        // times 10 as its timestamp and -1 as its duration.
        if (frameData != null && listener != null) {
            if (flags == 42) {
                listener.onCodecConfig(codecConfig);
            }
            listener.onFrame(
                    frameData, frameData.length, flags, ((long) lastPtsUs) * 10, -1);
        }

        return parsed;
    }

    /**
     * Wall-clock ms, the same clock requestKeyFrame stamps key frames with.
     */
    @Override
    public long getTimestampMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public void setListener(OutputListener listener) {
        this.listener = listener;
    }

    private static final String TAG = "MediaCodecEncoder";
}
