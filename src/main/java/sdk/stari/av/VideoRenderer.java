/*
 * Shows frames from an input SurfaceTexture in a TextureView and can also feed them, throttled to
 * a frame rate, to an output Surface. Up to three GL contexts are used. The offscreen input
 * context owns the external texture and a rotate pipeline. The output and render contexts share
 * the input context and each draw its result. start creates the input side and a handler thread,
 * and each new frame posts draw there. draw latches the frame, runs the input pipeline into a 2D
 * texture, then draws it to the output and the view. The view's surface callbacks create and free
 * the render context, and stop frees everything.
 */
package sdk.stari.av;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

public class VideoRenderer extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Option index 1 used in resize addresses the second filter here, ROTATE.
     */
    private static final ImagePipeline.Filter[] kInputFilters = {
            ImagePipeline.Filter.EXTERNAL,
            ImagePipeline.Filter.ROTATE
    };

    private static final ImagePipeline.Filter[] kOutputFilters = {};

    private static final ImagePipeline.Filter[] kRenderFilters = {};

    private int[] mTextures = new int[1];
    private Point mInputDimension;
    private Point mScaleDimension;
    private Point mRenderDimension;
    private int mOutputInterval = 1000;
    private long mNextOutputTime = -1; // uninitiated.
    private Handler mHandler;
    private HandlerThread mThread;
    private SurfaceTexture mInputTexture;
    private ImagePipeline mInputPipeline;
    private ImagePipeline mOutputPipeline;
    private ImagePipeline mRenderPipeline;
    private RenderContext mInputContext;
    private RenderContext mOutputContext;
    private RenderContext mRenderContext;

    public VideoRenderer(Context context) {
        super(context);
        super.setSurfaceTextureListener(this);
    }

    /**
     * The interval is in milliseconds, e.g. 30 fps gives 33; a frame_rate of 0 throws
     * ArithmeticException. A null surface only updates the interval and keeps any existing output.
     */
    public synchronized void output(Surface surface, Point size, int frame_rate) {
        mOutputInterval = 1000 / frame_rate;
        if (surface == null) {
            return;
        }
        if (mOutputContext != null) {
            mOutputContext.draw(() -> {
                mOutputPipeline.release();
                mOutputPipeline = null;
            });
            mOutputContext.release();
        }
        // Sharing the input context lets the output pipeline read the input pipeline's texture.
        mOutputContext = new RenderContext(surface, mInputContext);
        mOutputContext.draw(() -> {
            mOutputPipeline = ImagePipeline.create(kOutputFilters);
            mOutputPipeline.resize(size, ImagePipeline.Fit.FIT_COVER);
        });
    }

    /**
     * Must be called after start, since it uses mHandler, mInputContext and the pipeline;
     * options[0] swaps the scale size, e.g. 640x480 becomes 480x640, and options[1] and options[2]
     * set the flip.
     */
    public void resize(Point size, boolean[] options) {
        mHandler.removeCallbacks(null);
        mInputDimension = size;
        mScaleDimension = mInputDimension;
        if (options[0]) { // options[0] => ROTATE_ROTATE
            mScaleDimension = new Point(mInputDimension.y, mInputDimension.x);
        }
        mInputContext.draw(() -> {
            mInputTexture.setDefaultBufferSize(mInputDimension.x, mInputDimension.y);
            mInputPipeline.option(1, ImagePipeline.Options.ROTATE_ROTATE, options[0]);
            mInputPipeline.option(1, ImagePipeline.Options.ROTATE_FLIP, options[1], options[2]);
            mInputPipeline.resize(mScaleDimension, ImagePipeline.Fit.FIT_FILL);
        });
    }

    public SurfaceTexture start(Point input_size, boolean[] options) {
        // Calling stop first lets start be called again, freeing the previous contexts and thread.
        stop();
        mInputContext = new RenderContext(null, null);
        mInputContext.draw(() -> {
            GLES20.glGenTextures(mTextures.length, mTextures, 0);
            mInputTexture = new SurfaceTexture(mTextures[0]);
            mInputPipeline = ImagePipeline.create(kInputFilters);
        });
        // Creates the render context now in case the view surface already exists; otherwise
        // onSurfaceTextureAvailable does it later.
        createRenderContext();
        // Frames arriving before mHandler is set are dropped by onFrameAvailable's null check.
        mInputTexture.setOnFrameAvailableListener(this::onFrameAvailable);
        mThread = new HandlerThread("VideoRenderer");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        resize(input_size, options);
        return mInputTexture;
    }

    public void stop() {
        synchronized (this) {
            // Clearing mHandler under the lock stops onFrameAvailable from posting more draws.
            if (mHandler != null) {
                mHandler.removeCallbacks(null);
                mHandler = null;
            }
        }
        if (mThread != null) {
            mThread.getLooper().quit();
            mThread.interrupt();
            // Waits for a running draw to finish before its GL objects are released.
            boolean interrupted = false;
            while (mThread.isAlive()) {
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    // The join is retried until the thread ends, and the interrupt flag is
                    // restored afterwards.
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
        if (mInputContext != null) {
            mInputContext.draw(() -> {
                mInputPipeline.release();
                mInputPipeline = null;
                mInputTexture.setOnFrameAvailableListener(null);
                mInputTexture.release();
                mInputTexture = null;
                GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
            });
            // The output context shares the input context, so its pipeline is released before the
            // input context is.
            if (mOutputContext != null) {
                mOutputContext.draw(() -> {
                    mOutputPipeline.release();
                    mOutputPipeline = null;
                });
                mOutputContext.release();
                mOutputContext = null;
            }
            mInputContext.release();
            mInputContext = null;
        }
        releaseRenderContext();
    }

    @Override
    public void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    //
    // TextureView surface callback functions.
    //

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        synchronized (this) {
            mRenderDimension = new Point(width, height);
        }
        createRenderContext();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        synchronized (this) {
            mRenderDimension = new Point(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets TextureView release its SurfaceTexture once the render context is
        // gone.
        releaseRenderContext();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        // The view depends on being its own listener, so replacing it is refused.
        throw new RuntimeException("Forbidden");
    }

    //
    // Internal functions.
    //

    public synchronized void onFrameAvailable(SurfaceTexture texture) {
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
            mHandler.post(() -> draw());
        }
    }

    private synchronized void createRenderContext() {
        // Needs both a started input context to share and an available view surface, so whichever
        // of start and onSurfaceTextureAvailable comes last creates it.
        if (mRenderContext == null && mInputContext != null && isAvailable()) {
            mRenderContext = new RenderContext(getSurfaceTexture(), mInputContext);
            mRenderContext.draw(() -> {
                mRenderPipeline = ImagePipeline.create(kRenderFilters);
            });
        }
    }

    private synchronized void releaseRenderContext() {
        if (mRenderContext != null) {
            mRenderContext.draw(() -> {
                // Clears the default framebuffer and swaps so the view goes blank instead of
                // keeping the last frame.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                mRenderContext.swap();
                mRenderPipeline.release();
                mRenderPipeline = null;
            });
            mRenderContext.release();
            mRenderContext = null;
        }
    }

    private void draw() {
        boolean next_output = true;
        // Read once into a local; the one-element array carries the pipeline's texture id out of
        // the lambda.
        RenderContext input_context = mInputContext;
        if (input_context == null) {
            return; // unavailable.
        }
        int[] output_texture = new int[1];
        input_context.draw(() -> {
            mInputTexture.updateTexImage();
            mInputPipeline.input(mInputDimension, mTextures[0], GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            output_texture[0] = mInputPipeline.output();
        });
        synchronized (this) {
            // Throttles output to mOutputInterval, allowing a quarter interval early. With
            // interval 33 and next 1000: at now 990, 8 + 990 is not above 1000, so skip; at 995 it
            // outputs and next becomes 1033; at 1100 next steps 1033, 1066, 1099, 1132 and stops
            // at the first value not below now.
            long now = System.nanoTime() / 1000000;
            if (mNextOutputTime == -1) {
                mNextOutputTime = now + mOutputInterval;
            } else if (mOutputInterval / 4 + now > mNextOutputTime) {
                do {
                    mNextOutputTime += mOutputInterval;
                } while (mNextOutputTime < now);
            } else {
                next_output = false;
            }
            if (next_output) {
                if (mOutputContext != null) {
                    mOutputContext.draw(() -> {
                        mOutputPipeline.input(mScaleDimension, output_texture[0], GLES20.GL_TEXTURE_2D);
                        mOutputPipeline.output(0);
                        // The presentation time is wall-clock milliseconds converted to
                        // nanoseconds.
                        mOutputContext.swap(System.currentTimeMillis() * 1000000);
                    });
                }
            }
        }
        synchronized (this) {
            if (mRenderContext != null) {
                mRenderContext.draw(() -> {
                    // Resizing on every frame picks up view size changes stored by the surface
                    // callbacks.
                    mRenderPipeline.resize(mRenderDimension, ImagePipeline.Fit.FIT_COVER);
                    mRenderPipeline.input(mScaleDimension, output_texture[0], GLES20.GL_TEXTURE_2D);
                    mRenderPipeline.output(0);
                    mRenderContext.swap();
                });
            }
        }
    }
}
