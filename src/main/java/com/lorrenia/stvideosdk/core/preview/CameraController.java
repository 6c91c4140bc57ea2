/*
 * Runs camera work in order on a Handler bound to the render host's surface thread. The public
 * openCamera, closeCamera, switchCamera and toggleFlashlight methods post Runnables there, and
 * each Runnable calls the matching *Internal method, which drives CameraManager, builds the output
 * surface and GlRenderer, and updates a CameraState. Preview frames reach PreviewFrameListener,
 * which moves the state from PREVIEW_STARTING to PREVIEWING and then passes each frame to
 * processPreviewFrame. That method draws into a pooled RenderFrame, stamps it with timestamps and
 * the recording flag, and may run face detection on read-back pixels. It then enqueues the frame
 * to the RenderEngine as a 1003 event.
 */
package com.lorrenia.stvideosdk.core.preview;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.lorrenia.stvideosdk.core.camera.CameraCallback;
import com.lorrenia.stvideosdk.core.camera.CameraInfo;
import com.lorrenia.stvideosdk.core.camera.CameraManager;
import com.lorrenia.stvideosdk.core.face.FaceDetector;
import com.lorrenia.stvideosdk.core.encoder.TimestampClock;
import com.lorrenia.stvideosdk.core.encoder.TimestampSource;
import com.lorrenia.stvideosdk.core.exception.STCameraException;
import com.lorrenia.stvideosdk.core.gl.FrameReadback;
import com.lorrenia.stvideosdk.core.gl.GlFilter;
import com.lorrenia.stvideosdk.core.gl.GlRenderer;
import com.lorrenia.stvideosdk.core.util.FrameTimer;
import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.jni.JniFacade;
import com.lorrenia.stvideosdk.core.model.CameraEvent;
import com.lorrenia.stvideosdk.core.model.RenderFrame;
import com.lorrenia.stvideosdk.core.model.Size;
import com.lorrenia.stvideosdk.core.render.RenderEngine;

import java.nio.ByteBuffer;

/**
 * Camera调用控制器，在handler中保证调用有序性
 */
public class CameraController {

    /**
     * 读取帧像素用于人脸检测
     */
    private FrameReadback frameReader;

    /**
     * GL filter passed to frameReader.readPixels; created in setupAndStartPreview and released and
     * nulled in closeCameraInternal.
     */
    private GlFilter pipeline;

    /**
     * camera画面渲染器，用于将图像渲染到FrameBuffer
     */
    GlRenderer renderer;


    /**
     * Receives open, switch, flashlight and preview-texture failures; every use is null-checked,
     * so leaving it unset just drops those reports.
     */
    private CameraCallback cameraCallback;

    /**
     * Camera session state
     */
    enum CameraState {

        /**
         * Camera opened; set just before setupAndStartPreview and replaced by PREVIEW_STARTING
         * right after it.
         */
        OPENED,

        /**
         * Preview requested; the first frame seen by PreviewFrameListener promotes this to
         * PREVIEWING.
         */
        PREVIEW_STARTING,

        /**
         * The only state in which preview frames reach processPreviewFrame.
         */
        PREVIEWING,

        TAKING_PIC,

        /**
         * Initial state; openCameraInternal does a full open only from here.
         */
        CLOSED
    }

    /**
     * 预览帧可用时的listener
     */
    private GlRenderer.FrameAvailableListener previewCallback = new PreviewFrameListener(this);


    /**
     * One shared instance, so toggleFlashlight can remove a pending run before posting again and
     * only the newest on/off value is applied.
     */
    private final FlashlightTask flashlightTask = new FlashlightTask(this);

    /**
     * Built on the surface thread's looper, so every *Internal method, and the GL calls inside
     * them, run on that one thread in posting order.
     */
    final Handler handler;

    private CameraManager cameraManager;

    /**
     * Written on the handler thread by the open, switch, close and reopen paths, and by
     * PreviewFrameListener when the first frame arrives.
     */
    private CameraState state = CameraState.CLOSED;

    private Size previewSize;

    private Size outputSize;
    private Size pictureSize;

    /**
     * Size code from the last openCamera call, reused when switchCamera has to do a full open from
     * CLOSED.
     */
    private int sizeRatio;
    // true if beauty or face detection is enabled
    private volatile boolean needsProcessing = true;

    /**
     * -1 means no pending error; cameraErrorCallback stores the code, and the next openCamera call
     * while not CLOSED reopens the camera and resets it to -1.
     */
    private int lastError = -1;

    /**
     * From KitKat on, the output surface comes from a one-image RGBA ImageReader; below that,
     * previewTexture and a Surface built on it provide it.
     */
    private ImageReader imageReader = null;

    private Surface previewSurface = null;

    private SurfaceTexture previewTexture = null;

    /**
     * 录制时默认的时间戳来源
     */
    private TimestampClock encoder;

    /**
     * 时间戳来源
     */
    private TimestampSource recorder;

    /**
     * 时间戳来源
     */
    private com.lorrenia.stvideosdk.core.model.TimestampSource timestampSource;

    /**
     * Reset whenever a camera is opened or switched, and ticked once per processed preview frame.
     */
    private FrameTimer frameTimer = new FrameTimer();

    /**
     * Pool of RenderFrame objects: acquire gives a frame to draw into, takeLatest returns the
     * newest drawn frame, submitForRender hands it on, and reset clears it on close.
     */
    private FramePool captureCache;

    /**
     * 预览帧回调处理
     */
    private RenderEngine renderHost;

    /**
     * Combined with faceDetectEnabled by updateProcessing into needsProcessing.
     */
    private boolean beautyEnabled = false;

    private boolean faceDetectEnabled = false;

    private boolean encoding = false;


    /**
     * The host's surface thread must already have a looper, because the Handler is created on it
     * here.
     */
    public CameraController(RenderEngine host) {

        this.renderHost = host;

        handler = new Handler(host.getSurfaceThread().getLooper());

        cameraManager = new CameraManager();
        // Registered before any open, so errors from the first camera session are captured too.
        cameraManager.setErrorCallback(cameraErrorCallback);

        captureCache = new FramePool();

        encoder = new TimestampClock();
    }

    /**
     * 用于camera回调
     */
    public void setCameraCallback(CameraCallback callback) {

        this.cameraCallback = callback;
    }


    public void setRecorder(TimestampSource recorder) {
        this.recorder = recorder;
    }

    public void setTimestampSource(com.lorrenia.stvideosdk.core.model.TimestampSource source) {
        this.timestampSource = source;
    }

    /**
     * 开关是否实时美颜
     */
    public void setBeautyEnabled(boolean enabled) {

        this.beautyEnabled = enabled;

        // Recomputes the volatile flag that processPreviewFrame reads on the handler thread.
        updateProcessing();
    }

    public void setFaceDetectEnabled(boolean enabled) {

        this.faceDetectEnabled = enabled;

        updateProcessing();
    }

    private void updateProcessing() {

        // For example, beauty off and face detection on gives true; with both off, frames skip
        // pixel read-back and get index -1.
        needsProcessing = this.beautyEnabled || this.faceDetectEnabled;

    }

    /**
     * With no recorder set, the internal TimestampClock becomes the recorder, so
     * getEncoderTimestamp reads it from then on; the encoding flag is copied into each frame's
     * released field.
     */
    public void startRecording() {

        // A recorder set through setRecorder is kept; only a null one is replaced.
        if (recorder == null) {
            recorder = encoder;
        }

        encoder.reset();
        encoder.pause();
        encoding = true;
    }

    public void stopRecording() {

        encoder.start();
        encoding = false;
    }

    public void resumeRecording() {

        encoder.pause();
        encoding = true;
    }

    public void pauseRecording() {

        encoder.start();
        encoding = false;
    }

    /**
     * When the detector reports it is initialized, clears native state through JniFacade and then
     * releases the detector; otherwise it only logs.
     */
    private void setupFaceDetect() {

        boolean isFaceEngineReady = FaceDetector.getInstance().isInitialized();

        if (isFaceEngineReady) {

            JniFacade.clearState();

            FaceDetector.getInstance().release();
        }

        Logger.debug("setupFaceDetect()--->>isFaceEngineReady = " + isFaceEngineReady);

    }

    /**
     * 开始预览，绑定SurfaceTexture, 并配置预览所需部件
     */
    private void setupAndStartPreview() {

        Logger.debug("setupAndStartPreview()--->>");

        // Releases the previous reader or surface and texture first, so repeated opens don't leave
        // the earlier output objects open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (imageReader != null) {
                imageReader.close();
            }

            imageReader = ImageReader.newInstance(outputSize.width, outputSize.height, PixelFormat.RGBA_8888, 1);
            previewSurface = imageReader.getSurface();

        } else {
            if (previewSurface != null) {
                previewSurface.release();
            }
            if (previewTexture != null) {
                previewTexture.release();
            }

            previewTexture = new SurfaceTexture(0);
            previewSurface = new Surface(previewTexture);
        }

        // Points the surface thread's rendering at the new output surface, sized to outputSize.
        renderHost.getSurfaceThread().updateSurface(previewSurface, outputSize.width, outputSize.height);

        pipeline = new GlFilter();
        frameReader = new FrameReadback();

        // A fresh renderer per open; its frames go to previewCallback and from there to
        // processPreviewFrame.
        renderer = new GlRenderer(previewCallback);

        try {
            // previewSize is the camera size with width and height swapped; pictureSize comes from
            // the size code.
            renderer.setSize(previewSize.width, previewSize.height, pictureSize.width, pictureSize.height);

            cameraManager.startPreview(renderer);
        } catch (Exception e) {
            if (cameraCallback != null) {
                cameraCallback.onSetPreviewTextureCallback(new STCameraException(1004, "Set preview texture failed!", e));
            }
        }

    }


    public void openCamera(int facing, int sizeCode) {
        // Returns at once; a failed open is reported only through cameraCallback.
        postTask(new OpenCameraTask(this, facing, sizeCode));
    }

    public void closeCamera() {

        // Blocks the caller for at most 200 ms while the handler thread tears the camera down.
        postAndWait(new CloseCameraTask(this));
    }

    public void switchCamera(int facing) {
        postTask(new SwitchCameraTask(this, facing));
    }

    public void toggleFlashlight(boolean on) {


        // Drops any toggle still queued, so quick repeated calls collapse into one run with the
        // last value.
        handler.removeCallbacks(flashlightTask);

        flashlightTask.setFlashlightOn(on);
        postTask(flashlightTask);
    }


    /**
     * {@link #openCamera(int, int)}实现
     */
    private void openCameraInternal(int facing, int sizeCode) {

        Logger.debug("openCameraImpl()--->>cameraFacingId = " + facing + ", sizeRatio = " + sizeCode + ", mCameraStatus = " + state);

        // Stored even when the camera is already open, so a later switch from CLOSED uses this
        // code.
        sizeRatio = sizeCode;

        // A second open while not CLOSED does nothing unless a camera error was recorded, in which
        // case the camera is reopened.
        if (state == CameraState.CLOSED) {

            outputSize = Size.portraitSizeFor(sizeCode);
            pictureSize = Size.sizeForCode(sizeCode);

            CameraInfo cameraInfo = null;
            STCameraException exception = null;

            // Up to two attempts, each closing any previous camera first; success clears the
            // exception, so only a second failure is reported.
            for (int i = 0; i < 2; ++i) {
                //开摄像头
                try {

                    cameraManager.closeCamera();
                    cameraInfo = cameraManager.openCamera(facing, sizeCode);
                    exception = null;
                    break;

                } catch (STCameraException e) {

                    exception = e;
                    e.printStackTrace();
                }
            }

            if (exception != null) {
                if (cameraCallback != null) {
                    //回调
                    cameraCallback.onOpenCameraFailed(exception);
                }

                return;
            }

            //取预览大小，宽高互换
            previewSize = new Size(cameraInfo.getHeight(), cameraInfo.getWidth());

            // Frame timing restarts for the new session.
            frameTimer.reset();

            state = CameraState.OPENED;

            setupFaceDetect();

            setupAndStartPreview();

            // Set even if preview setup failed, since setupAndStartPreview catches its own errors.
            state = CameraState.PREVIEW_STARTING;

        } else if (lastError > 0) {

            // Camera.ErrorCallback codes are positive, so any reported error triggers a reopen
            // here.
            reopenCameraAfterError(facing, sizeCode);

            // Cleared even if the reopen failed; that failure goes to onOpenCameraFailed instead.
            lastError = -1;
        }
    }

    /**
     * 发生camera错误之后重新打开摄像头
     */
    private void reopenCameraAfterError(int facing, int sizeCode) {

        // Reuses the existing renderer, output surface and pictureSize; only the camera itself and
        // previewSize are rebuilt, so a renderer from an earlier setupAndStartPreview is required.
        Logger.debug("reopenCameraBecauseOfError()--->>");

        try {
            cameraManager.closeCamera();
            // If openCamera throws below, the state stays CLOSED, so the next openCamera call does
            // a full open.
            state = CameraState.CLOSED;
            CameraInfo cameraInfo = cameraManager.openCamera(facing, sizeCode);
            cameraManager.setErrorCallback(cameraErrorCallback);

            //取预览大小，宽高互换
            previewSize = new Size(cameraInfo.getHeight(), cameraInfo.getWidth());

            state = CameraState.OPENED;

            try {
                renderer.setSize(previewSize.width, previewSize.height, pictureSize.width, pictureSize.height);

                cameraManager.startPreview(renderer);
            } catch (Exception e) {
                if (cameraCallback != null) {
                    cameraCallback.onSetPreviewTextureCallback(new STCameraException(1004, "Set preview texture failed!", e));
                }
            }

            state = CameraState.PREVIEW_STARTING;
        } catch (STCameraException e) {
            if (cameraCallback != null) {
                cameraCallback.onOpenCameraFailed(e);
            }
        }
    }


    /**
     * Camera error callback
     */
    private Camera.ErrorCallback cameraErrorCallback = new Camera.ErrorCallback() {
        // Only records the code; recovery waits for the next openCamera call.
        @Override
        public void onError(int error, Camera camera) {

            Logger.debug("onError()--->>error = " + error);

            lastError = error;
        }
    };


    /**
     * 释放预览占用的资源
     */
    private void closeCameraInternal() {

        Logger.debug("closeCameraImpl()--->>");

        // Set first, so PreviewFrameListener stops passing frames to processPreviewFrame during
        // teardown.
        state = CameraState.CLOSED;

        if (renderer != null) {
            renderer.destroy(true);
            renderer = null;
        }

        if (pipeline != null) {
            pipeline.release();
            pipeline = null;
        }

        if (frameReader != null) {

            frameReader.release();
            frameReader = null;
        }

        cameraManager.closeCamera();

        // Only the pre-KitKat surface and texture are released here; on newer APIs the ImageReader
        // stays open until the next setupAndStartPreview closes it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            if (previewTexture != null) {
                previewTexture.release();
                previewTexture = null;
            }
        }

        // Empties the frame pool before the surface thread destroys its output surface.
        captureCache.reset();

        renderHost.getSurfaceThread().destroySurface();
    }


    /**
     * {@link #switchCamera(int)}的实现
     */
    private void switchCameraInternal(int facing) {

        Logger.debug("switchCameraImp()--->>" + facing);

        // Switching while closed becomes a full open using the last size code.
        if (state == CameraState.CLOSED) {
            openCameraInternal(facing, sizeRatio);
            return;
        }

        try {
            // previewSize is updated in place with width and height swapped, as in
            // openCameraInternal.
            CameraInfo cameraInfo = cameraManager.switchCamera(facing);
            frameTimer.reset();

            //取预览大小，宽高互换
            previewSize.setSize(cameraInfo.getHeight(), cameraInfo.getWidth());

        } catch (STCameraException e) {
            if (cameraCallback != null) {
                cameraCallback.onSwitchCameraFailed(e);
            }

            // On failure the preview is not restarted and frame size stays as it was.
            return;
        }


        try {
            // The existing renderer is resized for the new camera and preview restarts on it;
            // errors are reported as 1004.
            renderer.setSize(previewSize.width, previewSize.height, pictureSize.width, pictureSize.height);

            cameraManager.startPreview(renderer);

        } catch (Exception e) {
            if (cameraCallback != null) {
                cameraCallback.onSetPreviewTextureCallback(new STCameraException(1004, "Set preview texture failed when switch camera!", e));
            }
        }
    }


    /**
     * {@link #toggleFlashlight(boolean)}的实现
     */
    private void toggleFlashlightInternal(boolean flashlightOn) {

        Logger.debug("toggleFlashlightImp()--->>" + flashlightOn);

        try {
            // Flash errors are reported through cameraCallback and not rethrown.
            cameraManager.setFlashlight(flashlightOn);
        } catch (STCameraException e) {

            if (cameraCallback != null) {
                cameraCallback.onToggleFlashlightFailed(e);
            }
        }
    }


    /**
     * 在{@link #previewCallback}中回调
     */
    private void processPreviewFrame(GlRenderer renderer) {

        // Runs for every frame while PREVIEWING: draw into a pooled frame, stamp it, optionally
        // detect faces, then hand it to the pool and the render host.
        frameTimer.tick();

        RenderFrame frame = captureCache.acquire();
        // With no free pooled frame, finishFrame(null) is called and the frame is dropped.
        if (frame == null) {
            renderer.finishFrame(null);
            return;
        }

        // Face detection is skipped whenever the detector is not initialized; the same flag is
        // also passed to drawFrame.
        boolean withoutFace = !FaceDetector.getInstance().isInitialized();
        // Timestamps and the recording flag are read before drawing, so the frame carries the
        // values from when it arrived.
        long encoderTimestamp = getEncoderTimestamp();
        long sourceTimestamp = getSourceTimestamp();
        boolean isEncoding = encoding;
        // Draws into the acquired frame's stats at picture size.
        renderer.drawFrame(frame.stats, pictureSize.width, pictureSize.height, false, withoutFace);

        RenderFrame texFrame = captureCache.takeLatest();
        // If the pool returns no latest frame, nothing is submitted or enqueued for this camera
        // frame.
        if (texFrame == null) return;

        // timestamp holds the recorder time or system millis, duration holds the source time or 0,
        // and released holds whether recording was on.
        texFrame.timestamp = encoderTimestamp;
        texFrame.duration = sourceTimestamp;
        texFrame.released = isEncoding;

        // Pixels are read at outputSize only when beauty or detection is on and the detector is
        // ready; the detect result goes into index, otherwise index is -1.
        if (needsProcessing && !withoutFace) {

            int maxFaces = FaceDetector.getInstance().getMaxFaces();
            ByteBuffer buffer = frameReader.readPixels(pipeline, texFrame.getTexture(), outputSize.width, outputSize.height, maxFaces);

            texFrame.index = FaceDetector.getInstance().detect(buffer, outputSize.width, outputSize.height, maxFaces, true, true);
        } else {

            texFrame.index = -1;
        }

        captureCache.submitForRender(texFrame);
        // Event 1003 carries the finished frame to the render engine's queue.
        renderHost.enqueue(new CameraEvent(1003, texFrame));
    }


    final void postTask(Runnable task) {
        handler.post(task);
    }

    /**
     * Holds the handler's monitor while posting, so the task's notifyAll can't run before wait
     * starts; wait releases the monitor so the task can take it.
     */
    final void postAndWait(final Runnable task) {

        synchronized (handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.run();

                    synchronized (handler) {
                        handler.notifyAll();
                    }
                }
            });

            try {
                // Waits at most 200 ms; a slower task is still running on the handler thread when
                // the caller returns.
                handler.wait(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 用于关闭摄像头
     */
    private static class CloseCameraTask implements Runnable {

        private final CameraController owner;

        public CloseCameraTask(CameraController o) {
            owner = o;
        }

        @Override
        public void run() {

            owner.closeCameraInternal();
        }
    }

    /**
     * Each task keeps its owner and arguments and calls the matching *Internal method when run on
     * the handler thread.
     */
    private static class SwitchCameraTask implements Runnable {

        private final CameraController owner;
        private int cameraId;

        public SwitchCameraTask(CameraController o, int id) {
            owner = o;
            cameraId = id;
        }

        @Override
        public void run() {

            owner.switchCameraInternal(cameraId);
        }
    }

    private static class OpenCameraTask implements Runnable {

        private int cameraId;
        private int sizeRatio;

        private final CameraController owner;


        public OpenCameraTask(CameraController o, int id, int ratio) {
            owner = o;
            cameraId = id;
            sizeRatio = ratio;
        }

        @Override
        public void run() {

            owner.openCameraInternal(cameraId, sizeRatio);
        }
    }

    /**
     * 用于开关手电筒
     */
    private static class FlashlightTask implements Runnable {

        /**
         * Volatile because toggleFlashlight writes it on the caller's thread and run reads it on
         * the handler thread.
         */
        private volatile boolean flashlightOn;

        public void setFlashlightOn(boolean on) {
            this.flashlightOn = on;
        }

        private final CameraController owner;

        public FlashlightTask(CameraController o) {
            owner = o;
        }

        @Override
        public void run() {
            owner.toggleFlashlightInternal(flashlightOn);
        }
    }

    private static class PreviewFrameListener implements GlRenderer.FrameAvailableListener {

        private final CameraController owner;

        public PreviewFrameListener(CameraController o) {
            owner = o;
        }

        @Override
        public void onFrameAvailable(GlRenderer surfaceTexture) {

            // The first frame after preview starts promotes the state; frames in OPENED or CLOSED
            // are ignored.
            if (owner.state == CameraState.PREVIEW_STARTING) {

                owner.state = CameraState.PREVIEWING;
            }

            if (owner.state == CameraState.PREVIEWING) {

                owner.processPreviewFrame(surfaceTexture);
            }
        }
    }

    /**
     * 录制时间戳，没有来源时使用系统时间
     */
    private long getEncoderTimestamp() {

        // The recorder's time when one is set, otherwise System.currentTimeMillis().
        return recorder != null ? recorder.getTimestampMillis() : System.currentTimeMillis();
    }

    /**
     * 时间戳来源
     */
    private long getSourceTimestamp() {

        // 0 when no timestamp source is set.
        return timestampSource != null ? timestampSource.getTimestampMillis() : 0;
    }
}
