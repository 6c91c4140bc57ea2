/*
 * Ties a camera preview view, a RecordingRenderer that filters frames, and a VideoEncoder built
 * from that renderer into one preview and encode pipeline. The constructor registers this object
 * as the view's callback and the renderer's camera callback. It also starts a thread that loads
 * face-detection resources and then notifies the prepare listener. When the surface gets a size,
 * the renderer is attached to it and, if auto-start was asked for, an encoder is created. stop and
 * onSurfaceDestroyed share the stopped and surfaceCreated flags to decide which one releases the
 * renderer, after which engine is null.
 */
package com.lorrenia.quasato.live.video;

import android.opengl.EGLContext;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lorrenia.framework.App;
import com.lorrenia.framework.preferences.RemoteConfigManager;
import com.lorrenia.quasato.live.video.encoder.EncoderOutput;
import com.lorrenia.quasato.live.video.encoder.VideoEncoder;
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView;
import com.lorrenia.quasato.utils.AudioEngineProvider;
import com.lorrenia.stvideosdk.core.FaceEngineManager;
import com.lorrenia.stvideosdk.core.RecordingRenderer;
import com.lorrenia.stvideosdk.core.camera.CameraCallback;
import com.lorrenia.stvideosdk.core.face.FDEngineParam;
import com.lorrenia.stvideosdk.core.exception.STCameraException;
import com.lorrenia.stvideosdk.core.exception.STVideoException;
import com.lorrenia.stvideosdk.core.model.ProgressCallback;

/**
 * 负责视频 编码 和 预览 调度
 * 内部 封装 用于滤镜处理的 {@link RecordingRenderer} 和 用于编码的 {@link VideoEncoder}
 */
public class PreviewScheduler implements SMRecordingPreviewView.PreviewCallback, CameraCallback {

    private SMRecordingPreviewView previewView;
    private RecordingRenderer engine;

    /**
     * Encode size; it also picks the renderer's resolution preset in the constructor and sizes
     * every encoder this class creates.
     */
    private int width = 0;
    private int height = 0;
    private boolean beautyEnabled = true;
    private boolean mirrorEnabled = false;
    /**
     * Set only by stop; it tells onSurfaceDestroyed to do a full teardown instead of a
     * surface-only release.
     */
    private boolean stopped = false;

    private boolean surfaceCreated = false;
    private boolean autoStartEncoding = false;

    private VideoEncoder encoder;

    private EncoderOutput.OutputListener encoderCallback;
    private CameraCallback errorListener;
    /**
     * Volatile because the resource thread reads it while stop may clear it from another thread.
     */
    private volatile ResourcePrepareListener prepareListener;

    /**
     * Held in kilobits: startEncoding and updateEncodeParams divide by 1000, and
     * onSurfaceSizeChanged multiplies by 1000 again before creating an encoder.
     */
    private int bitRate = 0;
    /**
     * 0 when bit-rate control is on, otherwise 1 for room level 0 and 2 for any other level; see
     * startEncoding.
     */
    private int rateControlMode = 0;
    private boolean variableBitRate = true;

    /**
     * frameRate, iFrameInterval and hardwareInput are kept so updateEncodeParams can rebuild the
     * encoder with the last settings.
     */
    private int frameRate;
    private int iFrameInterval;
    private boolean hardwareInput;

    private static final String TAG = "SMRPreviewScheduler";

    static {
        // A failed native load is only printed, so the class still loads and later native calls
        // may fail instead.
        try {
            AudioEngineProvider.loadLibrary();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public PreviewScheduler(SMRecordingPreviewView pv,
                            boolean autoStartEncoding,
                            int w,
                            int h,
                            int bitRate,
                            ResourcePrepareListener listener) {
        this.autoStartEncoding = autoStartEncoding;
        this.width = w;
        this.height = h;
        this.bitRate = bitRate;
        previewView = pv;
        previewView.setCallback(this);
        prepareListener = listener;
        // 准备脸图像
        new Thread(this::prepareResources).start();
        engine = new RecordingRenderer(App.INSTANCE.getApplicationContext());
        engine.setFilterById(20001);
        engine.setCameraCallback(this);
        // With the default 720x960 size, selectResolutionPreset returns 202.
        engine.setEncodeConfig(beautyEnabled, selectResolutionPreset(this.width, this.height));
    }

    /**
     * If preparation throws STVideoException, the listener is never called; if the engine is
     * already initialized, it is called at once.
     */
    private void prepareResources() {
        if (!FaceEngineManager.getInstance().isInitialized()) {
            try {
                FaceEngineManager.getInstance().prepareResource(App.INSTANCE.getApplicationContext(),
                        FDEngineParam.create()
                                .setBinaryPath("face/faceModel.bin")
                                .setPathType(1)
                                .setUseMNNForFDImageProcess(RemoteConfigManager.INSTANCE.getFlag("is_use_mnn_for_fd_image_process")));
                // The field is copied into a local so a concurrent stop can't null it between the
                // check and the call.
                ResourcePrepareListener listener = prepareListener;
                if (listener != null) {
                    listener.onResourcePrepareComplete();
                }
            } catch (STVideoException e) {
                e.printStackTrace();
            }
        } else {
            ResourcePrepareListener listener = prepareListener;
            if (listener != null) {
                listener.onResourcePrepareComplete();
            }
        }

    }

    public PreviewScheduler(SMRecordingPreviewView pv, ResourcePrepareListener listener) {
        // No auto-start, 720x960, and a bit rate of 0.
        this(pv, false, 720, 960, 0, listener);
    }

    /**
     * Hands the id to the renderer's filter selection; it does nothing once the renderer has been
     * released.
     */
    public void setBeautyLevel(int filterId) {
        if (engine != null) {
            engine.setFilterById(filterId);
        }

    }

    public void setFilterStrength(int index, float value) {
        if (engine != null) {
            engine.setFilterIntensity(index, value);
        }
    }

    public void setFilterPath(String filterPath) {
        // Unlike the setters above, this has no null check, so it must not be called after stop or
        // onSurfaceDestroyed have released the engine.
        engine.setFilterByPath(filterPath);
    }

    @Override
    public void onSurfaceAvailable(Surface surface, int width, int height) {
        Log.i(TAG, "createSurface");
        // This only records that a surface exists; the surface is attached in onSurfaceSizeChanged.
        // stop uses this flag to decide who releases the renderer.
        surfaceCreated = true;
    }

    /**
     * This is where the renderer gets its surface; it runs only when the holder's surface is still
     * valid.
     */
    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Log.i(TAG, "resetRenderSize");
        if (previewView != null) {
            SurfaceHolder holder = previewView.getHolder();
            if (holder != null) {
                Surface surface = holder.getSurface();
                if (surface != null && surface.isValid()) {
                    engine.onSurfaceChanged(surface, width, height);
                    engine.startEncoding();
                    // An encoder is created here only once, so later size changes reuse it.
                    if (encoder == null && autoStartEncoding) {
                        frameRate = 15;
                        this.iFrameInterval = 1;
                        hardwareInput = true;
                        this.variableBitRate = false;
                        // Auto-start uses 15 fps, a 1 s I-frame interval and constant bit rate.
                        // The kilobit field is scaled back, so a stored 800 becomes 800000.
                        encoder = VideoEncoder.create(engine, this.width, this.height,
                                bitRate * 1000, 15, 1, hardwareInput, false, rateControlMode);
                        encoder.setListener(encoderCallback);
                        encoder.start();
                    }
                }
            }
        }
    }

    /**
     * Only the frame rate gets a value (15); the bit rate and I-frame interval slots of
     * adjustEncoderConfig get -1.
     */
    public void resetEncoderConfig() {
        if (encoder != null) {
            encoder.adjustEncoderConfig(-1, 15, -1);
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        Log.i(TAG, "destroySurface");
        // After stop, the surface loss ends everything. Otherwise only onRelease runs, so the
        // renderer object stays for a later onSurfaceSizeChanged to give it a new surface.
        if (stopped) {
            stopEncoding();
            engine.stopEncoding();
            engine.onRelease();
            engine.releaseRenderer();
            engine = null;
        } else {
            engine.onRelease();
        }
        surfaceCreated = false;
    }

    public void stop() {
        Log.i(TAG, "stop");
        // Must be set before the surface is destroyed so onSurfaceDestroyed finishes the teardown.
        stopped = true;
        stopEncoding();
        // With a live surface, the renderer is released later in onSurfaceDestroyed.
        if (!surfaceCreated) {
            if (engine != null) {
                engine.stopEncoding();
                engine.releaseRenderer();
                engine = null;
            }
        }
        // Clearing the listeners stops camera errors and late resource notices from reaching
        // callers after stop.
        errorListener = null;
        prepareListener = null;
    }

    public void stopPreview() {
        Log.i(TAG, "stopPreview");
        // Stops the renderer's encoding but leaves any VideoEncoder in place.
        engine.stopEncoding();
    }

    /**
     * The encoder is rebuilt only when the size changes and one already exists. With the same
     * size, e.g. 720x960 at 1200000, only the stored kilobit value becomes 1200.
     */
    public void updateEncodeParams(int w, int h, int bitRate) {
        boolean stopEncoder = false;
        if (w != this.width || h != this.height) {
            if (encoder != null) {
                encoder.stop();
                encoder = null;
                stopEncoder = true;
            }
        }

        this.width = w;
        this.height = h;
        this.bitRate = bitRate / 1000;
        if (stopEncoder) {
            // Receives the bits-per-second argument, not the kilobit field.
            encoder = VideoEncoder.create(engine, this.width, this.height,
                    bitRate, this.frameRate, this.iFrameInterval, hardwareInput, variableBitRate, rateControlMode);
            encoder.setListener(encoderCallback);
            encoder.start();
        }
    }

    public void startEncoding(int w, int h, int bitRate,
                              int frameRate, int iFrameInterval, boolean hardwareInput,
                              boolean enableBitRateControl, boolean variableBitRateEnabled, int roomLevel,
                              EncoderOutput.OutputListener callback) {
        Log.i(TAG, "startEncoding: " + w + "x" + h + ", frameRate:" + frameRate + ", iframe:" + iFrameInterval + ", vbr:" + variableBitRateEnabled);
        this.encoderCallback = callback;
        this.width = w;
        this.height = h;
        this.bitRate = bitRate / 1000;
        // Example: bit-rate control off and roomLevel 3 gives mode 2; control on always gives 0.
        this.rateControlMode = 0;
        if (!enableBitRateControl) {
            if (roomLevel == 0) {
                this.rateControlMode = 1;
            } else {
                this.rateControlMode = 2;
            }
        }
        this.variableBitRate = variableBitRateEnabled;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        this.hardwareInput = hardwareInput;

        // The previous encoder is stopped before the new one is created, so this method always
        // replaces it.
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
        encoder = VideoEncoder.create(engine, this.width, this.height, bitRate, this.frameRate, this.iFrameInterval,
                this.hardwareInput, variableBitRate, rateControlMode);
        encoder.setListener(encoderCallback);
        encoder.start();
    }

    public void stopEncoding() {
        Log.i(TAG, "stopEncoding");
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
    }

    public void toggleFaceBeauty() {
        // beautyEnabled starts true, so the first call passes false.
        this.beautyEnabled = !beautyEnabled;
        engine.setCaptureEnabled(beautyEnabled);
    }

    public void forceKeyFrame() {
        Log.i(TAG, "forceGenKeyFrame");
        if (encoder != null) {
            encoder.requestKeyFrame();
        }
    }

    public void applyHotConfig(int bitRate, int frameRate, int gopsize, int iFrameInterval) {
        Log.i(TAG, "hotConfig, bitrate:" + bitRate + ", fps:" + frameRate + ", iframe:" + iFrameInterval);
        if (encoder != null) {
            encoder.adjustEncoderConfig(bitRate, frameRate, iFrameInterval);
        }
    }

    public void resumePreview() {
        // Flips the encoded picture's mirror: the live drawer's mirroring item reaches it through
        // LiveEngine.stopVideo.
        engine.isEncodeReady();
    }

    public void toggleMirror() {
        // mirrorEnabled starts false, so the first call passes true to the renderer.
        mirrorEnabled = !mirrorEnabled;
        engine.setRecordingEnabled(mirrorEnabled);
    }

    public SMRecordingPreviewView getPreviewView() {
        return previewView;
    }

    public void setEncoderCallback(EncoderOutput.OutputListener callback) {
        encoderCallback = callback;
    }

    public void setErrorListener(CameraCallback listener) {
        errorListener = listener;
    }

    /**
     * Each camera failure below is logged and forwarded only if an error listener is set.
     */
    @Override
    public void onOpenCameraFailed(STCameraException e) {
        Log.e(TAG, "onOpenCameraFailed" + e);
        if (errorListener != null) {
            errorListener.onOpenCameraFailed(e);
        }
    }

    @Override
    public void onSwitchCameraFailed(STCameraException e) {
        Log.e(TAG, "onSwitchCameraFailed" + e);
        if (errorListener != null) {
            errorListener.onSwitchCameraFailed(e);
        }
    }

    @Override
    public void onSetPreviewTextureCallback(STCameraException e) {
        Log.e(TAG, "onSetPreviewTextureCallback" + e);
        if (errorListener != null) {
            errorListener.onSetPreviewTextureCallback(e);
        }
    }

    @Override
    public void onToggleFlashlightFailed(STCameraException e) {
        Log.e(TAG, "onToggleFlashlightFailed" + e);
        if (errorListener != null) {
            errorListener.onToggleFlashlightFailed(e);
        }
    }

    public void setRenderConfig(ProgressCallback callback) {
        engine.setProcessedFrameListener(callback);
    }

    public void pausePreview() {
        if (engine != null)
            engine.pauseEncoding();
    }

    /**
     * Only while a renderer exists: it resumes renderer encoding, then stops and drops the
     * encoder.
     */
    public void releaseEngine() {
        if (engine != null) {
            engine.resumeEncoding();
            stopEncoding();
        }
    }

    public void setDisplayRotation(int rotation) {
        if (engine != null)
            engine.setEncodeMode(rotation);
    }

    public EGLContext getEglContext() {
        // engine is null after stop or after a teardown in onSurfaceDestroyed, so call this only while
        // the scheduler is running.
        return engine.getEGLContext();
    }

    /**
     * 选择合适的接近分辨率预设
     *
     * @param width  宽
     * @param height 高
     * @return 预设
     */
    private int selectResolutionPreset(int width, int height) {
        // Bounds are tested in order and the first one that fits both sides wins. 360x640 gives
        // 301, 480x640 gives 201, and 720x1280 passes width 720 but fails height 960, so it gives
        // 302.
        if (width <= 360 && height <= 640) {
            return 301;
        } else if (width <= 480 && height <= 640) {
            return 201;
        } else if (width <= 720 && height <= 960) {
            return 202;
        } else {
            return 302;
        }
    }

    /**
     * Called from the resource thread, at most once per scheduler.
     */
    public interface ResourcePrepareListener {
        void onResourcePrepareComplete();
    }

}
