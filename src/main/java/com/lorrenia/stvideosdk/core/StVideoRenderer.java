/*
 * Drives camera preview, effects and recording on top of the base renderer and the shared video
 * pipeline. Calls from other threads only store requests, such as the mix mode, the seek value or
 * a new drawer, in fields or under this object's lock, and the render callbacks then apply them.
 * onPrepare creates the GL surface source and releases getSurface waiters, and onSurfaceChanged
 * sizes the output texture. onProcess runs the filter chain and any mix processor on each frame,
 * and frameHandler passes finished textures to the encoder and the recorder. In mode 1, filter
 * 5100 places two regions, one sized by videoWidth and videoHeight and one by the camera size,
 * split by a ratio read on each frame.
 */
package com.lorrenia.stvideosdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Surface;

import com.lorrenia.stvideosdk.core.camera.CameraCallback;
import com.lorrenia.stvideosdk.core.effect.CoordinatesBuilder;
import com.lorrenia.stvideosdk.core.effect.EffectIndexLoader;
import com.lorrenia.stvideosdk.core.effect.EffectListener;
import com.lorrenia.stvideosdk.core.effect.EffectMapper;
import com.lorrenia.stvideosdk.core.effect.ResultListener;
import com.lorrenia.stvideosdk.core.effect.ToggleListener;
import com.lorrenia.stvideosdk.core.encoder.EncoderListener;
import com.lorrenia.stvideosdk.core.encoder.EncoderPipeline;
import com.lorrenia.stvideosdk.core.gl.CoordinateMath;
import com.lorrenia.stvideosdk.core.gl.GlRenderer;
import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.jni.JniFacade;
import com.lorrenia.stvideosdk.core.model.CameraEvent;
import com.lorrenia.stvideosdk.core.model.ErrorCallback;
import com.lorrenia.stvideosdk.core.model.ProgressSource;
import com.lorrenia.stvideosdk.core.model.RenderCallback;
import com.lorrenia.stvideosdk.core.model.RenderFrame;
import com.lorrenia.stvideosdk.core.model.ResultCallback;
import com.lorrenia.stvideosdk.core.model.Size;
import com.lorrenia.stvideosdk.core.model.TemplateConfig;
import com.lorrenia.stvideosdk.core.model.TimestampSource;
import com.lorrenia.stvideosdk.core.preview.CameraController;
import com.lorrenia.stvideosdk.core.preview.ScreenshotSaver;
import com.lorrenia.stvideosdk.core.preview.VideoRecorder;
import com.lorrenia.stvideosdk.core.processor.FilterProcessorMode1;
import com.lorrenia.stvideosdk.core.processor.MultipleVideoMixProcessor;
import com.lorrenia.stvideosdk.core.processor.ProcessorApi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StVideoRenderer extends BaseRenderer {
    /**
     * Modes this renderer reports through getSupportedModes; checkDuetMode separately limits some
     * calls to mode 1.
     */
    private static final int[] SUPPORTED_MODES = new int[]{1, 2, 3, 4, 6};
    private GlRenderer surfaceSource;

    private EncoderPipeline encoder;

    /**
     * 管理Camera
     */
    private final CameraController controller;
    /**
     * Holds queued screenshot requests: registerHandler enqueues a path and callback, onProcess
     * hands it each processed texture, and destroy releases it.
     */
    private final ScreenshotSaver eventBus;
    /**
     * Has a count of one and is counted down in onPrepare after surfaceSource is created, so a
     * successful await in getSurface never finds surfaceSource null.
     */
    private CountDownLatch readyLatch;
    /**
     * Size code passed to Size.sizeForCode for the camera-side texture size, and to openCamera in
     * applyFlipMode.
     */
    private int sizeLevel = 302;
    private boolean flipped = false;
    private boolean bypassEnabled = false;

    /**
     * Supplies the split ratio in mode 1; when it is null, readRatio falls back to 0.5.
     */
    protected ProgressSource ratioSource;
    /**
     * onSurfaceChanged and updateRatio handle layouts 0 to 3; any other value leaves the texture
     * at its base size and sends no coordinates.
     */
    protected int layoutMode = 1;
    protected int slotA = 1;
    protected int slotB = 1;
    protected float ratio = 0.0f;
    /**
     * Last status sent to filter 5100 as arg 103; starting at -1 makes the first frame send one,
     * unless that frame's status is itself -1.
     */
    private int lastStatus = -1;

    private int videoWidth = 576;//视频分辨率
    private int videoHeight = 1024;
    private int surfaceWidth = 576;
    private int surfaceHeight = 1024;
    private int textureWidth = 576;
    private int textureHeight = 1024;
    /**
     * Set by initDrawer and cleared on the render thread after encoder.init, so the encoder is
     * re-initialised on the next finished frame.
     */
    private boolean pendingResize = false;

    //---Mix---
    private EffectIndexLoader mixController = null;
    private MultipleVideoMixProcessor mixProcessor = null;
    /**
     * initMixProcessor may run on any caller thread, so this flag defers the processor's init to
     * onProcess on the render thread.
     */
    private boolean mixInitNeeded = false;
    /**
     * The pending mix mode and seek value are written under this object's lock by setMixMode and
     * setPendingOpacity, and onProcess consumes each one once.
     */
    private boolean hasPendingMode = false;
    private int pendingMode = -1;
    private boolean hasPendingOpacity = false;
    private int pendingOpacity = 0;

    protected int mode;

    private RenderCallback listener;
    private VideoRecorder drawer;

    /**
     * frameHandler is attached after setup(), which lets finished frames reach the encoder and the
     * recorder.
     */
    public StVideoRenderer(Context context, int mode) {
        super(context);

        this.mode = mode;

        readyLatch = new CountDownLatch(1);
        encoder = new EncoderPipeline();
        controller = new CameraController(pipeline.getEngine());
        eventBus = new ScreenshotSaver();

        setup();
        pipeline.setFrameListener(frameHandler);
    }

    public void setCameraCallback(CameraCallback callback) {
        controller.setCameraCallback(callback);
    }

    public void setTimestampSource(TimestampSource timestampSource) {
        if (controller != null) {
            controller.setTimestampSource(timestampSource);
        }
    }

    public void setRenderCallback(RenderCallback callback) {
        listener = callback;
    }

    @Override
    public void setBaseFilter(ErrorCallback filter) {
        super.setBaseFilter(filter);
        if (drawer != null) {
            drawer.setListener(filter);
        }
    }

    @Override
    public void forwardFrame(Object surface, int width, int height) {
        pipeline.pushFrame(surface, width, height);
    }

    @Override
    public void flush() {
        pipeline.stop();
    }

    /**
     * Only stores the values; they take effect on the next applyFlipMode, and sizeLevel also takes
     * effect on the next surface change.
     */
    public void setFlipMode(boolean flipped, int sizeLevel) {
        this.flipped = flipped;
        this.sizeLevel = sizeLevel;
    }

    public void applyFlipMode() {
        // The camera id is 1 when flipped and 0 otherwise.
        controller.openCamera(flipped ? 1 : 0, sizeLevel);
    }

    public void stop() {
        controller.closeCamera();
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        // Unlike setFlipMode, this switches the camera at once.
        controller.switchCamera(flipped ? 1 : 0);
    }

    public void setBypassEnabled(boolean enabled) {
        bypassEnabled = enabled;
        // The flag is kept here so that isBypassEnabled answers without asking the controller.
        controller.toggleFlashlight(enabled);
    }

    public boolean isBypassEnabled() {
        return bypassEnabled;
    }

    public void registerHandler(String path, ResultCallback callback) {
        eventBus.enqueue(path, callback);
    }

    public void initDrawer(int videoWidth, int videoHeight, int bitRate) {
        synchronized (this) {
            // Created with the pipeline's EGL context; the lock keeps frameHandler from queuing
            // frames to a drawer that is only partly set up.
            drawer = new VideoRecorder(pipeline.getEglContext());
            drawer.setListener(errorListener);
            drawer.configure(videoWidth, videoHeight, bitRate);
            // Makes the next finished frame run encoder.init again at the current texture size.
            pendingResize = true;
        }
    }

    public void setEncoderListener(EncoderListener encoderListener) {
        if (controller != null) {
            controller.setRecorder(encoderListener);
        }
    }

    public void setBlendMode(int transitionCode) {
        if (drawer != null) {
            drawer.setSpeed(transitionCode);
        }
    }

    public void setOverlay(Bitmap watermark, Rect watermarkPos) {
        if (drawer != null) {
            drawer.addWatermark(watermark, watermarkPos);
        }
    }

    /**
     * Order is controller, then encoder flag, then drawer; with no drawer, only the controller and
     * the encoder flag change.
     */
    public void startRecording(String path) {
        controller.startRecording();
        encoder.setEnabled(true);
        if (drawer != null) {
            drawer.start(path);
        }
    }

    public void stopRecording() {
        // Reverses the order of startRecording: encoder flag first, then drawer pause, then
        // controller.
        encoder.setEnabled(false);
        if (drawer != null) {
            drawer.pause();
        }
        controller.stopRecording();
    }

    public void resume() {
        controller.resumeRecording();
        encoder.setEnabled(true);
        if (drawer != null) {
            drawer.resume();
        }
    }

    public void finish() {
        // Unlike stopRecording, this stops the drawer instead of pausing it, while the controller
        // is only paused.
        encoder.setEnabled(false);
        if (drawer != null) {
            drawer.stop();
        }
        controller.pauseRecording();
    }

    public void releaseDrawer() {
        encoder.setEnabled(false);
        if (drawer != null) {
            // Uses the same lock as frameHandler, so no frame is queued while the drawer is being
            // released and set to null.
            synchronized (this) {
                drawer.requestRelease();
                drawer.quit();
                drawer = null;
            }
        }
    }

    @Override
    public boolean applyFilter(int filterType, ToggleListener listener) {
        Logger.info("setFilter()--->>>filterType = " + filterType);
        // Category 2 filters turn the controller's beauty mode on, except type 20001, which turns
        // it off; other categories leave it as it is.
        if (EffectMapper.getCategory(filterType) == 2) {
            if (filterType != 20001) {
                controller.setBeautyEnabled(true);
            } else {
                controller.setBeautyEnabled(false);
            }
        }
        return super.applyFilter(filterType, listener);
    }

    @Override
    public boolean applyFilterWithStrength(int filterType, float strength, ToggleListener listener) {
        return super.applyFilterWithStrength(filterType, strength, listener);
    }

    public boolean applyLut(int filterType, String filePath) {
        return applyFilterData(filterType, filePath, (ResultListener) null);
    }

    @Override
    public boolean applyFilterData(int filterType, String filePath, ResultListener listener) {
        //类型3走混合处理器, 异步执行
        if (filterType == 3) {
            return applyAsyncFilter(filterType, filePath, listener);
        }
        // Type 1 turns face detection on for a non-empty path and off for a null or empty one.
        if (filterType == 1) {
            this.controller.setFaceDetectEnabled(!TextUtils.isEmpty(filePath));
        }
        return super.applyFilterData(filterType, filePath, listener);
    }

    /**
     * Builds the effect loader and the mix processor and routes the loader's slot events into the
     * processor; the processor's own init waits for the render thread.
     */
    private void initMixProcessor() {
        mixController = new EffectIndexLoader();
        mixProcessor = new MultipleVideoMixProcessor();
        mixProcessor.setImageTextureCallback(imageTextureCallback);
        mixController.setListener(new EffectListener() {
            @Override
            public void onEnabledChanged(int slotIndex, boolean enabled) {
                if (mixProcessor != null) {
                    mixProcessor.setFilterEnable(slotIndex, enabled);
                }
            }

            @Override
            public void onEvent(int slotIndex, int event, String args) {
                if (mixProcessor != null) {
                    mixProcessor.setFilterArgs(slotIndex, event, args);
                }
            }
        });
        mixInitNeeded = true;
    }

    private boolean applyAsyncFilter(int filterType, String name, ResultListener listener) {
        if (mixController == null) {
            initMixProcessor();
        }
        // Runs on eventQueue, so the true returned below only means the request was posted; the
        // effect's real result reaches listener together with the type and name.
        eventQueue.post(new Runnable() {
            @Override
            public void run() {
                boolean result = mixController.applyEffect(name);
                if (listener != null) {
                    listener.onResult(filterType, name, result);
                }
            }
        });
        return true;
    }

    /**
     * Unlike applyAsyncFilter, this applies the effect on the calling thread and returns the
     * loader's resulting index.
     */
    public TemplateConfig buildMixOutput(String pendingTypes) {
        if (mixController == null) {
            initMixProcessor();
        }
        mixController.applyEffect(pendingTypes);
        return mixController.getIndex();
    }

    public void setMixMode(int mode) {
        // Ignored until a mix processor exists, and for modes outside 1 to 4; onProcess applies
        // the value on the next frame.
        if (mixProcessor == null) {
            return;
        }
        if (mode >= 1 && mode <= 4) {
            synchronized (this) {
                hasPendingMode = true;
                pendingMode = mode;
            }
        }
    }

    public void setPendingOpacity(int opacity) {
        // The latest value wins; onProcess passes it to seekPlayTime once.
        synchronized (this) {
            hasPendingOpacity = true;
            pendingOpacity = opacity;
        }
    }

    /**
     * Takes effect on the next updateRatio, which runs on a surface change, a ratio change or
     * setVideoSize.
     */
    public void setLayout(int mode, int slotA, int slotB) {
        layoutMode = mode;
        this.slotA = slotA;
        this.slotB = slotB;
    }

    /**
     * Throws IllegalStateException outside mode 1. It waits at most 1000 ms for onPrepare and
     * returns null if interrupted or if onPrepare has not run by then.
     */
    public Surface getSurface() {
        checkDuetMode();
        try {
            if (!readyLatch.await(1000, TimeUnit.MILLISECONDS)) {
                return null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        return surfaceSource.getSurface();
    }

    /**
     * Coordinates are rebuilt at once only while a surface exists; otherwise the next
     * onSurfaceChanged uses the new size.
     */
    public void setVideoSize(int width, int height) {
        checkDuetMode();
        Logger.info("setVideoSize()-->>videoSize:(" + width + ", " + height
                + ")<===>surfaceSize:(" + surfaceWidth + ", " + surfaceHeight + "), mIsSurfaceDestroyed = " + surfaceDestroyed);
        videoWidth = width;
        videoHeight = height;
        if (!surfaceDestroyed) {
            updateRatio(ratio);
        }
    }

    /**
     * Also replaces mode, which onSurfaceChanged, onProcess and checkDuetMode read.
     */
    public void setRatioSource(int mode, ProgressSource source) {
        this.mode = mode;
        ratioSource = source;
    }

    /**
     * Runs after each frame is drawn. Released frames pass through the encoder and, if a drawer
     * exists, are queued with their timestamp; every non-null frame is then returned with
     * notifyOwner, whether or not it was recorded.
     */
    private VideoPipeline.FrameListener frameHandler = new VideoPipeline.FrameListener() {
        @Override
        public void onFrame(CameraEvent event) {
            RenderFrame frame = (RenderFrame) event.obj;
            if (frame != null) {
                if (pendingResize) {
                    encoder.init(textureWidth, textureHeight);
                    pendingResize = false;
                }
                int textureId = event.texture;
                if (frame.released) {
                    textureId = encoder.process(textureId, textureWidth, textureHeight);
                    // Uses the same lock as releaseDrawer, so drawer cannot become null between
                    // the check and queueFrame.
                    synchronized (StVideoRenderer.this) {
                        if (drawer != null) {
                            drawer.queueFrame(textureId, textureWidth, textureHeight, frame.timestamp);
                        }
                    }
                }
                frame.notifyOwner();
            }
        }
    };

    public void destroy() {
        super.releaseRenderer();
        eventBus.release();
    }

    @Override
    protected int[] getSupportedModes() {
        return SUPPORTED_MODES;
    }

    @Override
    protected ProcessorApi createProcessor() {
        return new FilterProcessorMode1();
    }

    @Override
    protected void onSurfaceChanged(Object surface, int width, int height) {
        super.onSurfaceChanged(surface, width, height);
        if (nativeDispatchEnabled) {
            JniFacade.dispatchMessage(nativeMessage);
        }
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // The texture starts at the size for sizeLevel, and mode 1 then enlarges it to hold both
        // regions.
        Size size = Size.sizeForCode(sizeLevel);
        textureWidth = size.width;
        textureHeight = size.height;
        if (mode == 1) {
            //布局0/1加宽一倍, 布局2/3加高
            if (layoutMode == 0 || layoutMode == 1) {
                // Example: a 540 by 960 size becomes a 1080 by 960 texture for layouts 0 and 1.
                textureWidth = size.width * 2;
            } else if (layoutMode == 2
                    || layoutMode == 3) {
                textureHeight = size.width * 2;
            }
            Logger.info("onExtraVideoSizeChanged()-->>textureSize:(" + size.width + ", " + size.height + ")<===>FinalTextureSize:(" + textureWidth + ", " + textureHeight + ")" +
                    "<===>ViewSize:(" + surfaceWidth + ", " + surfaceHeight + ")<===>VideoSize:(" + videoWidth + ", " + videoHeight + ")");
            // Filter 5100 is enabled only in mode 1, where updateRatio gives it fresh coordinates
            // for the new texture size.
            filterProcessor.setFilterEnable(5100, true);

            updateRatio(ratio);
        } else {
            filterProcessor.setFilterEnable(5100, false);
        }
        // Maps the texture onto the view size for the output renderer.
        outputRenderer.setMatrix(CoordinateMath.compute(textureWidth, textureHeight, width, height));
        if (listener != null) {
            listener.onFrame(surface, width, height);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (nativeDispatchEnabled) {
            JniFacade.cancelMessage(nativeMessage);
        }
        // listener.onReady runs after the base release and the native cancel.
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    protected boolean onPrepare(CameraEvent event) {
        boolean result = super.onPrepare(event);
        // Created on the render thread before the latch opens, so getSurface waiters get a live
        // object.
        surfaceSource = new GlRenderer(null);
        readyLatch.countDown();
        return result;
    }

    @Override
    protected boolean onProcess(CameraEvent event) {
        RenderFrame frame = (RenderFrame) event.obj;
        if (frame != null) {
            if (mode == 1) {
                // Coordinates are rebuilt only when the ratio read differs from the last one, not
                // on every frame.
                float newRatio = readRatio();
                if (newRatio != ratio) {
                    ratio = newRatio;
                    updateRatio(ratio);
                }
                // Updates the mode-1 input texture; a changed status is sent to filter 5100 as arg
                // 103.
                int status = surfaceSource.updateTexImage(videoWidth, videoHeight, false, false);
                if (lastStatus != status) {
                    filterProcessor.setFilterArgs(5100, 103, String.valueOf(status));
                    lastStatus = status;
                }
            }
            // When a mix processor exists, the output of the filter chain becomes its input.
            int textureId = filterProcessor.passFilterChain(frame.index, frame.getTexture(), frame.getWidth(), frame.getHeight());

            final MultipleVideoMixProcessor processor = mixProcessor;
            if (processor != null) {
                // The first frame after initMixProcessor initialises the processor here, on the
                // render thread.
                if (mixInitNeeded) {
                    processor.init();
                    mixInitNeeded = false;
                }
                synchronized (this) {
                    if (hasPendingMode) {
                        mixProcessor.setStatus(pendingMode);
                        hasPendingMode = false;
                    }
                }
                synchronized (this) {
                    if (hasPendingOpacity) {
                        mixProcessor.seekPlayTime(pendingOpacity);
                        hasPendingOpacity = false;
                    }
                }
                textureId = mixProcessor.process(textureId, frame.getWidth(), frame.getHeight(), frame.duration);
            }

            // The final texture goes to the output renderer and the screenshot queue, and is
            // written back to event.texture so that frameHandler encodes the same image.
            outputRenderer.setInputTexture(textureId);
            eventBus.processNext(textureId, frame.getWidth(), frame.getHeight());
            event.texture = textureId;
        }
        return true;
    }

    private float readRatio() {
        if (ratioSource != null) {
            return ratioSource.getProgress();
        }
        // Default split of 0.5 when no source is set.
        return 0.5f;
    }

    @Override
    protected boolean onFinish(CameraEvent event) {
        // GL-side objects are released here on the render thread, after the base finish.
        boolean result = super.onFinish(event);
        if (surfaceSource != null) {
            surfaceSource.release();
        }
        encoder.release();
        if (mixProcessor != null) {
            mixProcessor.destroy();
        }
        return result;
    }


    /**
     * Sends two coordinate strings to filter 5100: arg 102 uses videoWidth and videoHeight with
     * slotA, and arg 101 uses the sizeLevel size with slotB. In layouts 0 and 2, slotA gets ratio
     * and slotB gets 1 - ratio; layouts 1 and 3 swap this, and layouts 2 and 3 use the scaled
     * builders. Example: ratio 0.3 in layout 0 gives slotA 0.3 and slotB 0.7.
     */
    protected void updateRatio(float ratio) {
        float dualRatio = 1.0f - ratio;
        String firstArg;
        String secondArg;
        if (layoutMode == 0) {
            firstArg = CoordinatesBuilder.buildCoordinates(ratio, slotA, videoWidth, videoHeight, textureWidth, textureHeight);
            Logger.info("firstArg = " + firstArg);
            filterProcessor.setFilterArgs(5100, 102, firstArg);
            Size size = Size.sizeForCode(sizeLevel);
            secondArg = CoordinatesBuilder.buildCoordinatesAlt(dualRatio, slotB, size.width, size.height, textureWidth, textureHeight);
            Logger.info("secondArg = " + secondArg);
            filterProcessor.setFilterArgs(5100, 101, secondArg);
        } else if (layoutMode == 1) {
            Size size = Size.sizeForCode(sizeLevel);
            firstArg = CoordinatesBuilder.buildCoordinates(ratio, slotB, size.width, size.height, textureWidth, textureHeight);
            Logger.info("firstArg = " + firstArg);
            filterProcessor.setFilterArgs(5100, 101, firstArg);
            secondArg = CoordinatesBuilder.buildCoordinatesAlt(dualRatio, slotA, videoWidth, videoHeight, textureWidth, textureHeight);
            Logger.info("secondArg = " + secondArg);
            filterProcessor.setFilterArgs(5100, 102, secondArg);
        } else if (layoutMode == 2) {
            firstArg = CoordinatesBuilder.buildScaledCoordinates(ratio, slotA, videoWidth, videoHeight, textureWidth, textureHeight);
            Logger.info("firstArg = " + firstArg);
            filterProcessor.setFilterArgs(5100, 102, firstArg);
            Size size = Size.sizeForCode(sizeLevel);
            secondArg = CoordinatesBuilder.buildScaledCoordinatesAlt(dualRatio, slotB, size.width, size.height, textureWidth, textureHeight);
            Logger.info("secondArg = " + secondArg);
            filterProcessor.setFilterArgs(5100, 101, secondArg);
        } else if (layoutMode == 3) {
            Size size = Size.sizeForCode(sizeLevel);
            firstArg = CoordinatesBuilder.buildScaledCoordinates(ratio, slotB, size.width, size.height, textureWidth, textureHeight);
            Logger.info("firstArg = " + firstArg);
            filterProcessor.setFilterArgs(5100, 101, firstArg);
            secondArg = CoordinatesBuilder.buildScaledCoordinatesAlt(dualRatio, slotA, videoWidth, videoHeight, textureWidth, textureHeight);
            Logger.info("secondArg = " + secondArg);
            filterProcessor.setFilterArgs(5100, 102, secondArg);
        }
    }

    /**
     * Guards the calls that apply only in mode 1.
     */
    private void checkDuetMode() {
        if (mode != 1) {
            throw new IllegalStateException("This is not duet mode!");
        }
    }

}
