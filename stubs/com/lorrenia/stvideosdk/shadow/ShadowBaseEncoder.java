/*
 * Stand-in (stubs/) for the platform's H.264 encoder under the video SDK's encoders (BaseEncoder:
 * a MediaCodec fed through its input surface, onto which the SDK's GL draws each frame): a
 * Robolectric shadow, registered for every run (src/test/resources/robolectric.properties), as the
 * host has no GPU and its MediaCodec no input surface. Each drain that follows a frame drawn onto
 * the input surface takes that frame: the GL stand-in draws nothing, so each frame is the surface's
 * plain grey picture, which is encoded as H.264 by jcodec (a pure-Java encoder; the unchanged
 * picture is encoded once) and handed to the encoder's owner as the codec's output is: the track's
 * format first, then each frame as a key frame stamped at the encoder's frame rate.
 */
package com.lorrenia.stvideosdk.shadow;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.lorrenia.stvideosdk.core.encoder.BaseEncoder;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

@Implements(BaseEncoder.class)
public class ShadowBaseEncoder {

    @RealObject
    private BaseEncoder encoder;

    private Surface inputSurface;
    private MediaFormat format;
    /** The input surface's picture, encoded; null before prepare and after release. */
    private ByteBuffer frame;
    private int frameRate;
    /** The frames handed on so far, and their samples one after the other. */
    protected int frames;
    protected final ByteArrayOutputStream written = new ByteArrayOutputStream();

    @Implementation
    protected void prepare() throws Exception {
        int width = intField("width");
        int height = intField("height");
        frameRate = intField("frameRate");
        inputSurface = new Surface(new SurfaceTexture(0));
        Picture plain = Picture.create((width + 15) & ~15, (height + 15) & ~15, ColorSpace.YUV420J);
        H264Encoder h264 = H264Encoder.createH264Encoder();
        frame = h264.encodeIDRFrame(plain, ByteBuffer.allocate(h264.estimateBufferSize(plain)));
        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
    }

    @Implementation
    protected Surface getInputSurface() {
        return inputSurface;
    }

    /** A drain after a drawn frame hands that frame on; the last one (end of stream) ends the track. */
    @Implementation
    protected void drainEncoder(boolean endOfStream) throws Exception {
        if (frame == null) {
            return;
        }
        if (endOfStream) {
            // the codec gives nothing after its end of stream
            frame = null;
            if (frames > 0) {
                onTrackWritten(format, written.toByteArray(), frames * 1_000_000L / frameRate);
            }
            return;
        }
        if (frames == 0) {
            call("onFormatChanged", new Class<?>[]{MediaFormat.class}, format);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, frame.remaining(), frames * 1_000_000L / frameRate, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        byte[] sample = new byte[frame.remaining()];
        frame.duplicate().get(sample);
        written.write(sample);
        frames++;
        call("onEncodedData", new Class<?>[]{ByteBuffer.class, MediaCodec.BufferInfo.class}, ByteBuffer.wrap(sample), info);
    }

    @Implementation
    protected void release() {
        frame = null;
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /** The track is whole: its format, its samples and its length in µs. */
    protected void onTrackWritten(MediaFormat format, byte[] samples, long durationUs) {
    }

    private int intField(String name) throws Exception {
        Field field = BaseEncoder.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(encoder);
    }

    private void call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = BaseEncoder.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(encoder, args);
    }
}
