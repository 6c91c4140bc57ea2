/*
 * Drives a camera-to-screen-and-file video pipeline whose rendering and recording run in native
 * code: the constructor loads the native library, initialises the native side and forwards each
 * camera frame-available event to it. Java keeps two small state machines, preview (none, resumed,
 * paused) and recording (init, recording, stop), and guards the preview and recording calls by
 * them. The public ...FromNative methods give the native layer camera control, the
 * SurfaceEncoder's input surface and draining, strictly rising timestamps and a watermark.
 * Recording needs prepareEncoder before startRecord, and closeMediaCodecCalledFromNative discards
 * the encoder, so each new recording needs a fresh prepareEncoder.
 */
package com.lorrenia.quasato.video.capture;

import android.content.res.AssetManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.lorrenia.framework.App;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.common.SMMediaException;
import com.lorrenia.quasato.live.video.camera.CameraConfigInfo;
import com.lorrenia.quasato.live.video.camera.CameraParamSettingException;
import com.lorrenia.quasato.mediacore.R;
import com.lorrenia.quasato.utils.AudioEngineProvider;
import com.lorrenia.quasato.utils.PixelSaver;
import com.lorrenia.quasato.video.camera.CameraController;
import com.lorrenia.quasato.video.encoder.SurfaceEncoder;
import com.lorrenia.quasato.video.gl.GlUtil;
import com.lorrenia.quasato.video.params.WaterMarkInfo;

import java.lang.ref.WeakReference;

public class VideoCaptureScheduler {
    private String mCapturePath;
    private CameraController mCamera;
    private SurfaceEncoder mSurfaceEncoder;

    private static final String TAG = VideoCaptureScheduler.class.getSimpleName();

    /**
     * Preview and record values overlap (1 and 2 appear in both sets), so each value only has
     * meaning against its own field, mRecordState or mPreviewState.
     */
    private static int STATE_NONE = 0;
    private static int RECORD_STATE_INIT = 1;
    private static int RECORD_STATE_RECORDING = 2;
    private static int RECORD_STATE_STOP = 3;
    private static int PREVIEW_STATE_PAUSE = 1;
    private static int PREVIEW_STATE_RESUME = 2;

    public static final int DEFAULT_CAMERA_FACING_ID = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mCameraFacingId = DEFAULT_CAMERA_FACING_ID;
    /**
     * Texture id handed over by startPreviewFromNative; the paused branch of startPreview reuses
     * it when it reopens the camera.
     */
    private int mCameraTextureId = 0;
    private int mRecordState;
    private int mPreviewState;
    private PhotoCaptureCallback mPhotoCaptureCallback;
    /**
     * Held weakly so this scheduler does not keep the audio server alive; once it is collected,
     * timestamps fall back to the wall clock.
     */
    private WeakReference<AudioServer> mWeakAudioServer;

    /**
     * Timestamp state for getAudioTimeStampFromNative, reset by startRecord so each recording's
     * clock restarts.
     */
    private boolean mFirstTimeStampGetted;
    private long mStartTime;
    private long mLastTimeStamp;

    private long mNativeContext;
    /**
     * Remembered filter id, applied at once while the preview runs and again by the first
     * startPreview.
     */
    private int mCurrentFilter;

    public VideoCaptureScheduler(CameraController cameraController, int cameraFacingId) throws SMMediaException {
        super();
        mRecordState = STATE_NONE;
        mPreviewState = STATE_NONE;
        mFirstTimeStampGetted = false;
        mStartTime = 0;
        mLastTimeStamp = 0;
        // 10002 is the id FilterIdMapper names "NONE" and the private switchFilter sends with an
        // empty file name.
        mCurrentFilter = 10002;
        // The native library has to be loaded before setUp calls nativeInit; a missing library
        // surfaces as SMMediaException with code 100001 instead of an UnsatisfiedLinkError.
        try {
            AudioEngineProvider.loadLibrary();
        } catch (UnsatisfiedLinkError e) {
            throw new SMMediaException(100001, "load so exception!<==>" + e.getMessage(), e);
        }
        mCameraFacingId = cameraFacingId;
        mCamera = cameraController;
        setUp();
    }

    public VideoCaptureScheduler(CameraController cameraController) throws SMMediaException {
        this(cameraController, DEFAULT_CAMERA_FACING_ID);
    }

    /**
     * Setting the init state here lets prepareEncoder be accepted right after construction.
     */
    private void setUp() {
        mRecordState = RECORD_STATE_INIT;
        nativeInit();
        setCameraCallback();
    }

    private void setCameraCallback() {
        // The permission-dismiss event is only logged; every frame-available event is passed
        // straight to native.
        mCamera.setCallback(new CameraController.CameraCallback() {
            @Override
            public void onPermissionDismiss(final String line) {
                Log.i("problem", "onPermissionDismiss : " + line);
            }

            @Override
            public void onFrameAvailable() {
                nativeNotifyCameraFrameAvailable();
            }
        });
    }


    public void setAudioServer(AudioServer audioServer) {
        mWeakAudioServer = new WeakReference<>(audioServer);
    }

    /**
     * Only the native side is told; mCameraFacingId changes through configCameraFromNative, not
     * here.
     */
    public void switchCamera() {
        nativeSwitchCameraFacing();
    }

    public void cameraAutoFocus() {
        mCamera.autoFocus();
    }

    /**
     * The id is stored first so a filter chosen before preview or while paused is kept; it is sent
     * to native right away only while the preview is resumed.
     */
    public void switchFilter(int type) {
        mCurrentFilter = type;
        if (mPreviewState == PREVIEW_STATE_RESUME) {
            switchFilter(App.INSTANCE.getAssets(), type);
        }
    }

    public void enableBeauty(boolean enable) {
        nativeSetBeautyEnable(enable);
    }

    /**
     * The first call builds the native EGL context with a fixed 720x1280 encode size and the
     * current facing, then applies the stored filter; after stopPreview the context is still
     * there, so resuming only reopens the camera on the saved texture and creates a new window
     * surface.
     */
    public void startPreview(Surface surface, final int previewWidth, final int previewHeight) {
        if (mPreviewState == STATE_NONE) {
            nativePrepareEGLContext(surface, previewWidth, previewHeight, 720, 1280, mCameraFacingId);
            mPreviewState = PREVIEW_STATE_RESUME;
            // Must come after the state becomes resumed, because switchFilter sends nothing to
            // native otherwise.
            switchFilter(mCurrentFilter);
            Log.i(TAG, "startPreview success");
        } else if (mPreviewState == PREVIEW_STATE_PAUSE) {
            mCamera.openCamera(mCameraFacingId);
            mCamera.startPreview(mCameraTextureId);
            nativeCreateWindowSurface(surface);
            mPreviewState = PREVIEW_STATE_RESUME;
            Log.i(TAG, "startPreview success");
        } else {
            // A second call without stopPreview in between ends here and is ignored.
            Log.e(TAG, "startPreview state error: " + mPreviewState);
        }
    }

    public void resetRenderSize(final int previewWidth, final int previewHeight) {
        nativeResetRenderSize(previewWidth, previewHeight);
    }

    /**
     * Only the window surface is torn down and the camera released; the EGL context stays until
     * release.
     */
    public void stopPreview() {
        if (mPreviewState == PREVIEW_STATE_RESUME) {
            nativeDestroyWindowSurface();
            mCamera.release();
            mPreviewState = PREVIEW_STATE_PAUSE;
        }
    }

    /**
     * Ignored while recording; in init or stop state it replaces mSurfaceEncoder, which becomes
     * null if SurfaceEncoder construction threw.
     */
    public void prepareEncoder(String filePath) {
        if (mRecordState == RECORD_STATE_INIT || mRecordState == RECORD_STATE_STOP) {
            mSurfaceEncoder = createNewEncoder(filePath);
        }
    }

    public void startRecord() {
        if (mSurfaceEncoder == null) {
            Log.e(TAG, "startRecord: encoder not prepared");
            return;
        }
        if (mRecordState == RECORD_STATE_INIT || mRecordState == RECORD_STATE_STOP) {
            // Resetting these makes getAudioTimeStampFromNative return 1 on its first call in this
            // recording.
            mFirstTimeStampGetted = false;
            mLastTimeStamp = 0;
            int audioStreamIndex = -1;
            // Size, bit rate and frame rate match the values createNewEncoder gives SurfaceEncoder
            // (720x1280, 5242880, 24); the last argument is 0 below Lollipop and 1 from Lollipop
            // on.
            nativeStartRecord(720, 1280,
                    0, 5242880, 24,
                    audioStreamIndex, true, (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? 0 : 1);
            mRecordState = RECORD_STATE_RECORDING;
        }
    }

    /**
     * Only asks native to stop; mRecordState stays recording until closeMediaCodecCalledFromNative
     * moves it to stop.
     */
    public void stopRecord() {
        if (mRecordState == RECORD_STATE_RECORDING) {
            nativeStopRecord();
        }
    }

    /**
     * Both callback references are dropped before the encoder shuts down; the native EGL teardown
     * runs only if startPreview has built a context.
     */
    public void release() {
        mPhotoCaptureCallback = null;
        mCamera.setCallback(null);
        if (mSurfaceEncoder != null) {
            mSurfaceEncoder.setVideoFrameEncodeCallback(null);
            mSurfaceEncoder.shutdown();
        }
        if (mPreviewState != STATE_NONE) {
            nativeDestroyWindowSurface();
            nativeDestroyEGLContext();
        }
    }

    /**
     * Any exception is logged without its detail and yields null, which startRecord and the
     * native-facing encoder methods treat as not prepared.
     */
    private SurfaceEncoder createNewEncoder(String filePath) {
        SurfaceEncoder newEncoder = null;
        try {
            newEncoder = new SurfaceEncoder(filePath, 720, 1280,
                    5242880, 24, -1L);
        } catch (Exception ex) {
            Log.e(TAG, "createNewEncoder error: ");
        }
        return newEncoder;
    }

    /**
     * Filters 10005, 10006 and 10007 are sent with an .acv asset file name alongside the
     * AssetManager; 10002 and any unlisted id are sent with an empty name.
     */
    private void switchFilter(AssetManager assetManager, int type) {
        switch (type) {
            case 10007:
                nativeSwitchFilter(type, assetManager, "sm_crema.acv");
                break;
            case 10005:
                nativeSwitchFilter(type, assetManager, "sm_gingham.acv");
                break;
            case 10006:
                nativeSwitchFilter(type, assetManager, "sm_vintage.acv");
                break;
            case 10002:
            default:
                nativeSwitchFilter(type, assetManager, "");
        }
    }

    /**
     * Path and callback are kept in fields, so a second request before the frame is read replaces
     * both; notifyJavaToReadPixelsFromNative uses them when it saves the frame.
     */
    public void requestCapture(String filePath, PhotoCaptureCallback callback) {
        mCapturePath = filePath;
        mPhotoCaptureCallback = callback;
        nativeRequestCaptureFrame();
    }

    public int getCurCameraFacingId() {
        return mCameraFacingId;
    }

    public boolean isFrontCamera() {
        return (mCameraFacingId == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean isFlashlightOn() {
        return mCamera != null && mCamera.isFlashlightOn();
    }

    public void toggleFlashlight(boolean torch) throws CameraParamSettingException {
        if (mCamera != null) {
            if (torch) {
                mCamera.turnOnFlashlight();
            } else {
                mCamera.turnOffFlashlight();
            }
        }
    }

    private native void nativeSwitchFilter(int filterId, Object assetManager, String fileName);

    private native void nativeInit();

    private native void nativeResetRenderSize(int previewWidth, int previewHeight);

    private native void nativePrepareEGLContext(Surface surface, int previewWidth, int previewHeight, int encodeWidth, int encodeHeight, int mCameraFacingId);

    private native void nativeDestroyEGLContext();

    private native void nativeCreateWindowSurface(Surface surface);

    private native void nativeDestroyWindowSurface();

    private native void nativeStartRecord(int mEncodeWidth, int mEncodeHeight, int mFrameInterval, int mFrameBitRate, int mMaxFrameRate, int audioStreamIndex, boolean videoEnable, int sdkCompatMode);

    private native void nativeStopRecord();

    private native void nativePauseRecord();

    private native void nativeResumeRecord();

    private native void nativeRequestCaptureFrame();

    private native void nativeSwitchCameraFacing();

    private native void nativeNotifyCameraFrameAvailable();

    private native void nativeSetBeautyEnable(boolean enable);

    private native void nativeSetWaterMarkEnable(boolean enable);

    /**
     * The facing is recorded before opening, so getCurCameraFacingId and isFrontCamera follow
     * camera switches and a resumed preview reopens the same side.
     */
    public CameraConfigInfo configCameraFromNative(int cameraFacingId) {
        mCameraFacingId = cameraFacingId;
        return mCamera.openCamera(mCameraFacingId);
    }

    /**
     * Saving the texture id lets startPreview reattach the camera to the same texture after a
     * pause.
     */
    public void startPreviewFromNative(int textureId) {
        mCameraTextureId = textureId;
        mCamera.startPreview(mCameraTextureId);
    }

    public void updateCameraTexImageFromNative() {
        mCamera.updateTexImage();
    }

    public void releaseCameraFromNative() {
        mCamera.release();
    }

    /**
     * All arguments are ignored; it only reports whether prepareEncoder produced an encoder that
     * has an input surface.
     */
    public boolean createMediaCodecSurfaceEncoderFromNative(int eps, int minBps, int maxBps, int mFrameRate, int frameDuration) {
        return mSurfaceEncoder != null && mSurfaceEncoder.getInputSurface() != null;
    }

    /**
     * Failures are logged and swallowed, so the caller gets no signal of them.
     */
    public void hotConfigEncoderFromNative(int eps, int minBps, int maxBps, int mFrameRate, int frameDuration) {
        try {
            if (mSurfaceEncoder != null) {
                mSurfaceEncoder.hotConfig(eps, minBps, maxBps, mFrameRate, frameDuration);
            }
        } catch (Exception ex) {
            Log.e("problem", "hotConfigMediaCodecSurfaceEncoder failed");
        }
    }

    public void pullH264StreamFromDrainEncoderFromNative() {
        if (mSurfaceEncoder != null) {
            mSurfaceEncoder.pullH264StreamFromDrainEncoderFromNative();
        }
    }

    public Surface getEncodeSurfaceFromNative() {
        if (mSurfaceEncoder != null) {
            return mSurfaceEncoder.getInputSurface();
        }
        return null;
    }

    public void reConfigureFromNative(int frame_position_ms) {
        if (mSurfaceEncoder != null) {
            mSurfaceEncoder.reConfigureFromNative(frame_position_ms);
        }
    }

    /**
     * This is the only place the record state becomes stop, which lets the next prepareEncoder and
     * startRecord go through.
     */
    public void closeMediaCodecCalledFromNative() {
        if (mSurfaceEncoder != null) {
            mSurfaceEncoder.setVideoFrameEncodeCallback(null);
            mSurfaceEncoder.shutdown();
            mSurfaceEncoder = null;
            mRecordState = RECORD_STATE_STOP;
        }
    }

    /**
     * Returns milliseconds since the first call of this recording, forced up by at least 1 on each
     * call: the first call gives 1, two calls both 40 ms after start give 40 then 41, and a clock
     * that steps back to 30 still gives 42.
     */
    public long getAudioTimeStampFromNative() {
        long timeStamp;
        if (!mFirstTimeStampGetted) {
            mFirstTimeStampGetted = true;
            mStartTime = getCurrentTimeStampMs();
            timeStamp = 1;
        } else {
            timeStamp = getCurrentTimeStampMs() - mStartTime;
        }
        if (timeStamp <= mLastTimeStamp) {
            timeStamp = mLastTimeStamp + 1;
        }
        mLastTimeStamp = timeStamp;
        return timeStamp;
    }

    /**
     * Uses the audio server's clock while one is set and still reachable, otherwise
     * System.currentTimeMillis.
     */
    private long getCurrentTimeStampMs() {
        if (mWeakAudioServer != null) {
            AudioServer audioServer = mWeakAudioServer.get();
            return audioServer != null ? audioServer.getCurrentTimeMs() : System.currentTimeMillis();
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * Watermark parameters come from the bundled raw resource video_watermark.
     */
    public WaterMarkInfo getWaterMarkParamFromNative() {
        return WaterMarkInfo.createWaterMarkInfoFromRawRes(R.raw.video_watermark);
    }

    /**
     * Reads a pixelWidth by pixelHeight block through GlUtil and saves it to the path from
     * requestCapture; save errors and exceptions thrown here both reach onError, and each callback
     * use checks for null because release clears it.
     */
    public void notifyJavaToReadPixelsFromNative(int pixelWidth, int pixelHeight) {
        try {
            PixelSaver.save(GlUtil.readPixels(pixelWidth, pixelHeight), pixelWidth, pixelHeight, mCapturePath, new PixelSaver.PixelSaveCallback() {
                @Override
                public void onSaved(String imgPath) {
                    if (mPhotoCaptureCallback != null) {
                        mPhotoCaptureCallback.onCaptured(mCapturePath);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (mPhotoCaptureCallback != null) {
                        mPhotoCaptureCallback.onError(e);
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "notifyJavaToReadPixelsFromNative error: ", ex);
            if (mPhotoCaptureCallback != null) {
                mPhotoCaptureCallback.onError(ex);
            }
        }
    }
}
