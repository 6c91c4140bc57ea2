/*
 * Wraps an Android MediaCodec H.264 encoder that is fed through an input Surface. The constructor
 * builds the format, then creates and starts the codec, retrying on CodecException; hotConfig
 * resets and reconfigures the same codec. pullH264PacketFromDrainEncoder drains one output buffer,
 * keeps codec-config data as the sequence header, and hands each frame to the callback. shutdown
 * stops and releases the codec and surface.
 */
package com.lorrenia.quasato.live.video.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecSurfaceEncoder {

    /**
     * sendVideoFrame gets frame type 42 for IDR frames and 41 otherwise, pts as presentationTimeUs
     * * 10, and dts -1. setVideoSeqHeader runs before each IDR frame with the last stored config
     * bytes, which may still be null.
     */
    public interface VideoFrameEncodeCallback {
        void sendVideoFrame(byte[] data, int size, int frameType, long pts, long dts);

        void setVideoSeqHeader(byte[] header);

        void createEncoderSuccess(boolean success);
    }

    protected MediaCodec codec;

    protected MediaCodec.BufferInfo bufferInfo;
    /**
     * Starts at -1 so the first buffer passes the timestamp check; later buffers with an earlier
     * timestamp are dropped.
     */
    protected long lastPresentationTimeUs = -1L;
    private Surface inputSurface;
    private MediaCodecSurfaceEncoder.VideoFrameEncodeCallback frameCallback;
    private byte[] seqHeader;
    private int frameRate = 0;
    private int iFrameInterval = 0;
    /**
     * -1 means unset; the first output buffer then fills it with the wall-clock time.
     */
    protected long startTimeMs = -1L;

    int frameCounter = 0;
    long bytesWritten = 0;

    /**
     * Flag 1 is CONFIGURE_FLAG_ENCODE; MediaCodec needs createInputSurface after configure and
     * before start.
     */
    private void configureAndStart(MediaFormat format) throws IOException {
        this.codec.configure(format, (Surface) null, (MediaCrypto) null, 1);
        this.inputSurface = this.codec.createInputSurface();
        this.codec.start();
    }

    /**
     * Works only on Lollipop and newer, where reset exists; on older releases it does nothing.
     * Here an interval of -1 becomes 1 s, not 2 s as in the constructor.
     */
    public void hotConfig(int width, int height, int bitRate, int frameRate, int iframeInterval) throws Exception {
        {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    if (codec != null) {
                        codec.reset();
                    }
                    if (iframeInterval == -1) {
                        iframeInterval = 1;
                    }

                    this.iFrameInterval = iframeInterval;
                    this.frameRate = frameRate;

                    MediaFormat sps = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                    sps.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    sps.setInteger("bitrate", bitRate);
                    sps.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                    sps.setInteger("capture-rate", frameRate);
                    sps.setInteger("bitrate-mode", 2);//定码率
                    sps.setInteger("i-frame-interval", iframeInterval);

                    // Intervals of 10 s or more switch to bitrate mode 1, which is variable bit
                    // rate.
                    if (this.iFrameInterval >= 10) {
                        sps.setInteger("i-frame-interval", this.iFrameInterval);
                        sps.setInteger("bitrate-mode", 1);
                    }

                    CodecProfile.getInstance().configure(frameRate, iFrameInterval, bitRate);

                    codec.configure(sps, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                    // createInputSurface makes a new surface, so callers holding the old one from
                    // getInputSurface must fetch it again.
                    if (inputSurface != null) {
                        inputSurface.release();
                    }
                    inputSurface = codec.createInputSurface();
                    codec.start();

                    Log.i("MediaCodecEncoder", String.format("stari,MediaCodecSurfaceEncoder,hotConfig success bitRate:%d, frameRate:%d,iframe:%d", bitRate, frameRate, iFrameInterval));
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }

    /**
     * The 10 s check runs before -1 is replaced. So 10 gives variable bit rate with a 10 s
     * interval, while -1 stays at constant bit rate with a 2 s interval.
     */
    public MediaCodecSurfaceEncoder(int width, int height, int bitRate, int frameRate, int iFrameInterval, long startTimeMs) throws Exception {
        Log.i("problem", String.format("MediaCodecSurfaceEncoder width:%d, height:%d", width, height));
        this.startTimeMs = startTimeMs;
        MediaFormat sps = MediaFormat.createVideoFormat("video/avc", width, height);
        sps.setInteger("color-format", 2130708361);
        sps.setInteger("bitrate", bitRate);
        sps.setInteger("frame-rate", frameRate);
        sps.setInteger("bitrate-mode", 2);//定码率
        if (iFrameInterval >= 10) {
            sps.setInteger("bitrate-mode", 1);
        }
        if (iFrameInterval == -1) {
            iFrameInterval = 2;
        }
        sps.setInteger("i-frame-interval", iFrameInterval);
        this.iFrameInterval = iFrameInterval;
        this.frameRate = frameRate;
        CodecProfile.getInstance().configure(frameRate, iFrameInterval, bitRate);
        Log.d("MediaCodecEncoder", "stari,MediaCodecSurfaceEncoder,format: " + sps);


        try {
            this.codec = MediaCodec.createEncoderByType("video/avc");
        } catch (Exception e) {
            throw e;
        }

        // On Lollipop and newer, CodecException gets one retry. Non-recoverable transient errors
        // wait 500 ms and call start again; other non-recoverable errors release and recreate the
        // codec; recoverable errors stop and reconfigure. A failed retry releases the codec and
        // rethrows the retry error.
        try {
            this.configureAndStart(sps);
        } catch (Exception configureError) {
            Log.e("MediaCodecEncoder", "" + configureError);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    if (configureError instanceof MediaCodec.CodecException) {
                        MediaCodec.CodecException ce = (MediaCodec.CodecException)configureError;
                        Log.e("MediaCodecEncoder", "isRecoverable = " + ce.isRecoverable() + ", isTransient = " + ce.isTransient());
                        if(!ce.isRecoverable()) {
                            if(ce.isTransient()) {
                                Thread.sleep(500L);
                                this.codec.start();
                            } else {
                                if(this.codec != null) {
                                    this.codec.release();
                                }

                                this.codec = MediaCodec.createEncoderByType("video/avc");
                                this.configureAndStart(sps);
                            }
                            return;
                        } else if(this.codec != null) {
                            this.codec.stop();
                            this.configureAndStart(sps);
                            return;
                        }
                    }
                } catch (Exception retryError) {
                    this.codec.release();
                    throw retryError;
                }
            }
            // Reached for non-codec errors or older releases: the codec is released and the
            // original error is rethrown.
            this.codec.release();
            throw configureError;
        }

    }

    public Surface getInputSurface() {
        return this.inputSurface;
    }

    /**
     * release runs in finally even if stop throws. A second call finds both fields null and does
     * nothing.
     */
    public void shutdown() {
        try {
            if (this.codec != null) {
                try {
                    this.codec.stop();
                } finally {
                    this.codec.release();
                    this.codec = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.inputSurface != null) {
            this.inputSurface.release();
            this.inputSurface = null;
        }

    }

    /**
     * Changes the bit rate of the running codec through the video-bitrate parameter, with no
     * reconfigure; the codec must exist.
     */
    public void configureBitRate(int bitRate) {
        Bundle bundle = new Bundle();
        bundle.putInt("video-bitrate", bitRate);
        this.codec.setParameters(bundle);
    }

    public void reConfigureFromNative(int bitRate) {
        Log.i("problem", "reConfigureFromNative : " + bitRate);
        if (Build.VERSION.SDK_INT >= 19) {
            this.configureBitRate(bitRate);
        }

    }

    /**
     * Makes up to 10 drain attempts and stops at the first that returns true. Each dequeue can
     * wait up to 100 ms, so this may block about a second.
     */
    public void pullH264StreamFromDrainEncoderFromNative() {
        for(int i = 0; i < 10 && !this.pullH264PacketFromDrainEncoder(); ++i) {
            ;
        }

    }

    public boolean pullH264PacketFromDrainEncoder() {
        // Set true only when a dequeued buffer still has payload after any codec-config part is
        // removed.
        boolean isAudio = false;
        int pendingIndex = -1;

        try {
            this.bufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer[] encoderOutputBuffers = this.codec.getOutputBuffers();
            //得到输出的buffers
            int encoderStatus = this.codec.dequeueOutputBuffer(this.bufferInfo, 100000L);

            // -1, -3 and -2 are MediaCodec's INFO_TRY_AGAIN_LATER, INFO_OUTPUT_BUFFERS_CHANGED and
            // INFO_OUTPUT_FORMAT_CHANGED; none of them carries data, so these paths return false.
            if (encoderStatus == -1) {
                Log.i("MediaCodecEncoder", "no output available yet");
            } else if (encoderStatus == -3) {
                Log.i("MediaCodecEncoder", " not expected for an encoder");
                encoderOutputBuffers = this.codec.getOutputBuffers();
            } else if (encoderStatus == -2) {
                Log.d("MediaCodecEncoder", "encoder output format changed: " + this.codec.getOutputFormat());
            } else if (encoderStatus < 0) {
                Log.w("MediaCodecEncoder", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                // Kept so the catch block can still return the buffer if an exception comes before
                // releaseOutputBuffer.
                pendingIndex = encoderStatus;
                ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                if (encoderOutputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                } else {
                    if(-1L == this.startTimeMs) {
                        this.startTimeMs = System.currentTimeMillis();
                    }

                    // Flag 2 is BUFFER_FLAG_CODEC_CONFIG. Its bytes become the sequence header,
                    // and size is zeroed so they aren't sent as a frame.
                    if((this.bufferInfo.flags & 2) != 0) {
                        if(this.bufferInfo.size != 0) {
                            encoderOutputBuffer.position(this.bufferInfo.offset);
                            encoderOutputBuffer.limit(this.bufferInfo.offset + this.bufferInfo.size);
                            this.seqHeader = new byte[this.bufferInfo.size];
                            encoderOutputBuffer.get(this.seqHeader, 0, this.bufferInfo.size);
                        } else {
                            Log.i("MediaCodecEncoder", "why mBufferInfo.size is equals 0");
                        }

                        this.bufferInfo.size = 0;
                    }

                    if(this.bufferInfo.size != 0) {
                        isAudio = true;
                    }

                    if(this.bufferInfo.presentationTimeUs < this.lastPresentationTimeUs) {
                        Log.d("MediaCodecEncoder", "mBufferInfo.presentationTimeUs < lastPresentationTimeUs");
                    } else {
                        if(this.bufferInfo.size != 0) {
                            encoderOutputBuffer.position(this.bufferInfo.offset);
                            encoderOutputBuffer.limit(this.bufferInfo.offset + this.bufferInfo.size);
                            this.lastPresentationTimeUs = this.bufferInfo.presentationTimeUs;
                            byte[] data = new byte[this.bufferInfo.size];
                            encoderOutputBuffer.get(data, 0, this.bufferInfo.size);
                            if(this.frameCallback != null) {
                                // Assumes a 4-byte start code. Example: 00 00 00 01 67 ... 00 00
                                // 00 01 65 gives 0x67 & 31 = 7, so the data is trimmed to the 65
                                // unit, which is type 5 and sent as 42.
                                byte NalType = (byte)(data[4] & 31);
                                if(NalType == 7) {
                                    data = H264NalUtils.ensureStartCode(data);
                                    NalType = (byte)(data[4] & 31);
                                }

                                int key;
                                if(NalType == 5) {
                                    this.frameCallback.setVideoSeqHeader(this.seqHeader);
                                    key = 42;
                                } else {
                                    key = 41;
                                }


                                this.frameCallback.sendVideoFrame(data, data.length, key, this.lastPresentationTimeUs * 10L,-1L);
                            }
                        } else {
                            Log.i("MediaCodecEncoder", "why mBufferInfo.size is equals 0");
                        }
                    }

                    // Returned without rendering. This runs even for dropped out-of-order buffers,
                    // so the codec does not run out of output buffers.
                    this.codec.releaseOutputBuffer(encoderStatus, false);
                    pendingIndex = -1;
                    // Flag 4 is BUFFER_FLAG_END_OF_STREAM; it is only logged.
                    if((this.bufferInfo.flags & 4) != 0) {
                        Log.w("MediaCodecEncoder", "reached end of stream unexpectedly");
                    }

                    return isAudio;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are printed and swallowed, and the method returns false.
            if (pendingIndex >= 0) {
                try {
                    this.codec.releaseOutputBuffer(pendingIndex, false);
                } catch (Exception releaseError) {
                    releaseError.printStackTrace();
                }
            }
        }

        return isAudio;
    }


    /**
     * With no callback set, drained frames are discarded, but sequence headers and timestamps are
     * still tracked.
     */
    public void setVideoFrameEncodeCallback(MediaCodecSurfaceEncoder.VideoFrameEncodeCallback callback) {
        this.frameCallback = callback;
    }


}
