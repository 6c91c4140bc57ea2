/*
 * Adapts a native video encoder to the MediaEncoder interface. prepare configures the native
 * encoder from a MediaFormat, builds a GL context with a SurfaceTexture-backed input Surface when
 * the color format is COLOR_FormatSurface, then starts the encoder and a handler thread. Each new
 * frame is latched on the GL context in onFrameAvailable and posted to the handler thread, where
 * draw hands the texture to the native encoder. Encoded packets come back through onFrame and go
 * to the sink with their flags. release stops the thread first, then frees GL objects, then the
 * encoder.
 */
package sdk.stari.av;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareVideoEncoder implements MediaEncoder {
    private int[] mTextures;
    private MediaFormat mFormat;
    private SurfaceTexture mInputTexture;
    private Surface mInputSurface;
    private RenderContext mContext;
    private MediaEncoder.Sink mSink;
    private NativeVideoEncoder mEncoder;
    private Point mDimension;
    private int mColorFormat;
    private boolean mExternalRender;
    private HandlerThread mThread;
    private Handler mHandler;
    private long mLastTimestamp;

    /**
     * Defaults are planar YUV with listener-driven rendering, and mLastTimestamp starts at -1 so
     * the first real frame is never skipped as a repeat; every packet the native encoder emits is
     * routed to onFrame.
     */
    SoftwareVideoEncoder(MediaEncoder.Sink sink) {
        mTextures = new int[1];
        mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        mExternalRender = false;
        mLastTimestamp = -1;
        mSink = sink;
        mEncoder = new NativeVideoEncoder((_event, _buffer, _pts, _dts) -> onFrame(_event, _buffer, _pts, _dts));
    }

    @Override
    public void write(long timestamp, ByteBuffer buffer) {
        // Nothing to do here.
    }

    @Override
    public void flush() {
        // Nothing to do here.
    }

    @Override
    public Surface prepare(MediaFormat format) {
        // reset runs first so mFormat and mDimension exist before createRenderContext reads
        // mDimension.
        reset(format);
        try {
            // MediaFormat.getInteger throws NullPointerException for a missing key, so a format
            // without a color format keeps the default; in that case the external-render lookup is
            // skipped too, as both share one try block.
            mColorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            mExternalRender = format.getInteger("external-render") != 0;
        } catch (ClassCastException | NullPointerException ignored) {
        }
        // Only surface input gets a GL context; for any other color format mInputSurface stays
        // null and prepare returns null.
        if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
            createRenderContext();
        }
        mEncoder.start();
        mThread = new HandlerThread("SoftwareVideoEncoder");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // Set default frame rate if it is not set.
        if (!mFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        }
        return mInputSurface;
    }

    @Override
    public Surface reset(MediaFormat format) {
        // Builds a JSON config from the format, e.g. width 1280 and height 720 give
        // {"width":1280,"height":720,...}, and sends it to the native encoder. mFormat and
        // mDimension are captured only on the first call, so later calls update the stored
        // format's integer keys but never the dimension.
        String[] int_keys = {
                MediaFormat.KEY_WIDTH,
                MediaFormat.KEY_HEIGHT,
                MediaFormat.KEY_BIT_RATE,
                MediaFormat.KEY_FRAME_RATE,
                MediaFormat.KEY_I_FRAME_INTERVAL,
        };
        String[] json_keys = {
                "options",
                "extra",
        };
        JSONObject config = new JSONObject();
        if (mFormat == null) {
            mFormat = format;
        }
        if (mDimension == null) {
            mDimension = new Point(
                    format.getInteger(MediaFormat.KEY_WIDTH),
                    format.getInteger(MediaFormat.KEY_HEIGHT));
        }
        for (String key : int_keys) {
            try {
                // Absent keys throw NullPointerException and are simply left out of both the
                // config and mFormat.
                int value = format.getInteger(key);
                config.put(key, format.getInteger(key));
                mFormat.setInteger(key, value);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            } catch (ClassCastException | NullPointerException ignored) {
            }
        }
        for (String key : json_keys) {
            try {
                // These nested JSON options are read from the stored mFormat, which on the first
                // call is the same object as format.
                config.put(key, new JSONObject(mFormat.getString(key)));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            } catch (ClassCastException | NullPointerException ignored) {
            }
        }
        try {
            config.put("codec", format.getString("codec"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (ClassCastException | NullPointerException ignored) {
        }
        mEncoder.configure(config.toString());
        return null;
    }

    @Override
    public int format() {
        return 0;
    }

    @Override
    public void render() {
        // Runs the same path as the texture listener; with external rendering enabled, no listener
        // is installed and this is the only way frames reach the encoder.
        onFrameAvailable(mInputTexture);
    }

    @Override
    public void release() {
        // Clearing the handler under the lock makes onFrameAvailable stop posting; the thread is
        // then joined so no draw can run while the GL objects and encoder are freed below.
        synchronized (this) { mHandler = null; }
        if (mThread != null) {
            mThread.quit();
            mThread.interrupt();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThread = null;
        }
        releaseRenderContext();
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        mSink = null;
    }

    //
    // Internal functions.
    //

    private void onFrame(NativeVideoEncoder.Event event, ByteBuffer buffer, long pts, long dts) {
        // Divides both timestamps by 1000 before sinking, e.g. 33366000 becomes 33366.
        pts = pts / 1000;
        dts = dts / 1000;
        // Any other event type is dropped without reaching the sink.
        switch (event) {
            case kTypeKeyFrame:
                mSink.sink(mFormat, EnumSet.of(Flags.KEY_FRAME, Flags.VIDEO), pts, dts, buffer);
                break;
            case kTypeInterFrame:
                mSink.sink(mFormat, EnumSet.of(Flags.VIDEO), pts, dts, buffer);
                break;
            case kTypeCodecConfig:
                mSink.sink(mFormat, EnumSet.of(Flags.CODEC_CONFIG, Flags.VIDEO), pts, dts, buffer);
                break;
        }
    }

    private void createRenderContext() {
        // The context has no window surface; all GL work runs inside draw so the context is
        // current, and renderStart runs before the texture exists.
        mContext = new RenderContext(null, null);
        mContext.draw(() -> {
            mEncoder.renderStart(mDimension);
            // Set texture and callback.
            GLES20.glGenTextures(1, mTextures, 0);
            mInputTexture = new SurfaceTexture(mTextures[0]);
            mInputTexture.setDefaultBufferSize(mDimension.x, mDimension.y);
            if (!mExternalRender) {
                mInputTexture.setOnFrameAvailableListener(texture -> onFrameAvailable(texture));
            }
            mInputSurface = new Surface(mInputTexture);
        });
    }

    /**
     * Undoes createRenderContext in the same context: renderStop first, then the texture, the
     * listener, the SurfaceTexture and the Surface.
     */
    private synchronized void releaseRenderContext() {
        if (mContext != null) {
            mContext.draw(() -> {
                mEncoder.renderStop();
                // Release texture and callback.
                GLES20.glDeleteTextures(1, mTextures, 0);
                mInputTexture.setOnFrameAvailableListener(null);
                mInputTexture.release();
                mInputTexture = null;
                mInputSurface.release();
                mInputSurface = null;
            });
            mContext.release();
            mContext = null;
        }
    }

    /**
     * The AtomicLong serves as a holder that the GL lambda can write into; a timestamp still at 0
     * means there was no texture or updateTexImage threw, and no draw is posted.
     */
    private synchronized void onFrameAvailable(SurfaceTexture texture) {
        AtomicLong timestamp = new AtomicLong(0);
        if (mContext != null) {
            mContext.draw(() -> {
                if (mInputTexture != null) {
                    try {
                        mInputTexture.updateTexImage();
                        timestamp.set(mInputTexture.getTimestamp());
                    } catch (RuntimeException ignored) {
                    }
                }
            });
            if (timestamp.get() == 0) return;
        }
        if (mHandler != null) {
            mHandler.post(() -> draw(timestamp.get()));
        }
    }

    /**
     * Runs on the handler thread and encodes only if the texture still exists, still holds the
     * latched frame, and that frame was not already encoded.
     */
    private synchronized void draw(long timestamp) {
        mContext.draw(() -> {
            if (mInputTexture == null) {
                return; // destroyed.
            }
            if (timestamp != mInputTexture.getTimestamp()) {
                return; // texture changed.
            }
            if (mLastTimestamp == timestamp) {
                return; // no need to encode same frame.
            }
            mLastTimestamp = timestamp;
            mEncoder.render(mLastTimestamp, mTextures[0], GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mDimension);
        });
    }
}
