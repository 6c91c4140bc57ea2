/*
 * Coordinates camera preview, GPU rendering and encoding for a recording by pairing Java objects
 * with a native engine that the constructor sets up through init. The preview view's surface
 * callbacks drive startPreview, resetRenderSize and stopPreview, and camera frame callbacks are
 * forwarded to the native side. Public record methods move a record state from init through resume
 * and pause to stop, and in record mode 2 they repeat each move on the input video player. The
 * methods ending in FromNative are entry points for the native layer: they open and feed the
 * camera, hand over the encoder's input surface, supply timestamps and watermark data, and read
 * pixels for frame captures.
 */
package com.lorrenia.quasato.video;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.lorrenia.framework.App;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.common.SMMediaException;
import com.lorrenia.quasato.live.video.camera.CameraConfigInfo;
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView;
import com.lorrenia.quasato.mediacore.R;
import com.lorrenia.quasato.utils.AudioEngineProvider;
import com.lorrenia.quasato.utils.PixelSaver;
import com.lorrenia.quasato.video.camera.CameraController;
import com.lorrenia.quasato.video.encoder.SurfaceEncoder;
import com.lorrenia.quasato.video.gl.GlUtil;
import com.lorrenia.quasato.video.model.CollabSentenceBean;
import com.lorrenia.quasato.video.params.WaterMarkInfo;
import com.lorrenia.quasato.video.player.VideoPlayer;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMVideoRecordingScheduler implements VideoRecorder{
  private static final String TAG = SMVideoRecordingScheduler.class.getSimpleName();

  /**
   * Record states and preview states live in separate fields, so equal numeric values across the
   * two groups never collide.
   */
  private static int STATE_NONE = 0;
  private static int RECORD_STATE_INIT = 1;
  private static int RECORD_STATE_PAUSE = 2;
  private static int RECORD_STATE_RESUME = 3;
  private static int RECORD_STATE_STOP = 4;
  private static int PREVIEW_STATE_PAUSE = 1;
  private static int PREVIEW_STATE_RESUME = 2;


  public static final int VIDEO_FRAME_RATE = 24;//帧率
  public static final int VIDEO_BIT_RATE = 512;//码率
  public static final String VIDEO_RESOLUTION = "480x480";//分辨率
  public static final int OUTPUT_VIDEO_WIDTH = 480;
  public static final int OUTPUT_VIDEO_HEIGHT = 480;

  /**
   * Takes the recommended rate from preferences, raises it to at least VIDEO_BIT_RATE and scales
   * by 1024: a stored 300 gives 512 * 1024 = 524288, and a stored 1000 gives 1024000.
   */
  public static int getBitRate(){
    int bitRate = AppPreferences.INSTANCE.getRecommendVideoBitRate();
    bitRate = Math.max(bitRate, VIDEO_BIT_RATE);
    return bitRate * 1024;
  }


  private int mRecordState;
  private int mPreviewState;
  private int mCameraFacingId = 1;

  /**
   * startRecord resets both fields, so the timestamp sequence of every recording restarts at 1.
   */
  private boolean mFirstTimeStampGetted = false;
  private long mStartTime = 0;
  private long mLastTimeStamp = 0;

  private long mNativeContext;
  /**
   * Set by startPreviewFromNative and reused when a paused preview is resumed.
   */
  private int mCameraTextureId = 0;

  private WeakReference<AudioServer> mWeakAudioServer;

  /**
   * Kept even while preview is not running, so that startPreview can apply it once the GL context
   * exists.
   */
  private int mCurrentFilter = 10002;
  private SMRecordingPreviewView mPreviewView;
  private CameraController mCamera;
  private int mRecordMode = 1;    //为2时同时控制输入视频播放器

  private String mVideoPath;
  private String mCapturePath;

  private SurfaceEncoder mSurfaceEncoder;
  private VideoPlayer mInputVideoPlayer;


  public SMVideoRecordingScheduler(SMRecordingPreviewView previewView, CameraController camera, SurfaceEncoder surfaceEncoder) throws SMMediaException {
    this(previewView, camera, surfaceEncoder,1, null);
  }

  public SMVideoRecordingScheduler(SMRecordingPreviewView previewView, CameraController camera, SurfaceEncoder surfaceEncoder, int record_mode, VideoPlayer inputVideoPlayer) throws SMMediaException {
    // A native library that fails to load is rethrown as SMMediaException with code 100001, before
    // any field is assigned.
    try {
      AudioEngineProvider.loadLibrary();
    } catch (UnsatisfiedLinkError e) {
      throw new SMMediaException(100001, "load so exception!<==>"+e.getMessage(), e);
    }
    mRecordState = STATE_NONE;
    mPreviewState = STATE_NONE;
    mPreviewView = previewView;
    mCamera = camera;
    mSurfaceEncoder = surfaceEncoder;
    mRecordMode = record_mode;
    mInputVideoPlayer = inputVideoPlayer;
    // Runs last because setUp needs the view, camera and record mode assigned above.
    setUp();
  }

  private native void init(int recordMode);

  private void setUp(){
    mRecordState = RECORD_STATE_INIT;
    // Native init runs before the callbacks are registered, so surface and frame events can only
    // reach native methods after init.
    init(mRecordMode);
    setPreviewCallback();
    setCameraCallback();
  }

  private void setPreviewCallback(){
    mPreviewView.setCallback(new SMRecordingPreviewView.PreviewCallback() {
      @Override
      public void onSurfaceAvailable(Surface surface, int width, int height) {
        startPreview();
      }

      @Override
      public void onSurfaceSizeChanged(int width, int height) {
        resetRenderSize(width, height);
      }

      @Override
      public void onSurfaceDestroyed() {
        stopPreview();
      }
    });
  }

  private void setCameraCallback(){
    mCamera.setCallback(new CameraController.CameraCallback() {
      @Override
      public void onPermissionDismiss(String line) {
        Log.i("problem", "onPermissionDismiss : "+line);
      }

      @Override
      public void onFrameAvailable() {
        notifyCameraFrameAvailable();
      }
    });
  }

  public void preparePlayer(String audioPath){
    // Only mode 2 drives the input video player; in other modes the path is ignored.
    if (mRecordMode == 2){
      if (mInputVideoPlayer != null){
        mInputVideoPlayer.preparePlayer(audioPath);
      }
    }
  }

  /**
   * 以弱引用保存音频录制服务，native 获取时间戳时使用
   */
  public void setAudioServer(AudioServer audioServerRef){
    mWeakAudioServer = new WeakReference<>(audioServerRef);
  }

  @Override
  public void switchCamera() {
    switchCameraFacing();
  }

  public void cameraAutoFocus(){
    mCamera.autoFocus();
  }

  @Override
  public void switchFilter(int filter_id) {
    mCurrentFilter = filter_id;
    // The native switch needs a live GL context, so until preview resumes only the id is stored.
    if (mPreviewState == PREVIEW_STATE_RESUME){
      switchFilter(App.INSTANCE.getAssets(), filter_id);
    }
  }

  public void setCollabSentences(int totalTime, CollabSentenceBean[] collabSentences){
    // A non-positive total time, or a null or empty array, is ignored without calling native.
    if (totalTime > 0 && collabSentences != null && collabSentences.length > 0){
      setCollabSentence(collabSentences, collabSentences.length, totalTime);
    }
  }

  public void enableWaterMark(boolean isEnable){
    setWaterMarkEnable(isEnable);
  }

  public void enableBeauty(boolean isEnable){
    setBeautyEnable(isEnable);
  }

  public void startPreview(){
    // If the surface is not created, the call gives up; if it is created but the surface or size
    // is not usable yet, it retries on the next animation frame.
    if (!mPreviewView.isSurfaceCreated()){
      Log.i(TAG, "startPreview failed : surface is not created!");
      return;
    }
    Surface surface = mPreviewView.getHolder().getSurface();
    int wndWidth = mPreviewView.getWidth();
    int wndHeight = mPreviewView.getHeight();
    if (surface != null && wndWidth > 0 && wndHeight > 0){
      // The first start builds the EGL context natively. A restart after stopPreview reopens the
      // camera on the saved texture and only recreates the window surface, keeping the existing
      // context.
      if (mPreviewState == STATE_NONE){
        prepareEGLContext(surface, wndWidth, wndHeight, mCameraFacingId);
        mPreviewState = PREVIEW_STATE_RESUME;
        // Applied after the state becomes resume so that the stored filter actually reaches
        // native.
        switchFilter(mCurrentFilter);
        Log.i(TAG, "startPreview success");
      }else if (mPreviewState == PREVIEW_STATE_PAUSE){
        mCamera.openCamera(mCameraFacingId);
        mCamera.startPreview(mCameraTextureId);
        createWindowSurface(surface);
        mPreviewState = PREVIEW_STATE_RESUME;
        Log.i(TAG, "startPreview success");
      }else {
        Log.e(TAG, "startPreview state error: "+ mPreviewState);
      }
    }else {
      mPreviewView.postOnAnimation(this::startPreview);
    }
  }

  public void stopPreview(){
    // Drops only the window surface and the camera and keeps the EGL context, which lets
    // startPreview take its pause branch later.
    if (mPreviewState == PREVIEW_STATE_RESUME){
      destroyWindowSurface();
      mCamera.release();
      mPreviewState = PREVIEW_STATE_PAUSE;
    }
  }

  @Override
  public void startRecord() {
    startRecord(0);
  }

  public void startRecord(int totalTime){
    // Recording can start only from init. Only setUp sets init, and after stopRecord the state is
    // stop, so later starts on this instance are ignored.
    if(mRecordState == RECORD_STATE_INIT){
      mFirstTimeStampGetted = false;
      mLastTimeStamp = 0;
      // Codec type is 0 below API 21 (Lollipop) and 1 otherwise; the -1 argument is the rotation
      // and true marks a camera source.
      int codec_type = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 0 : 1;
      startEncoding(OUTPUT_VIDEO_WIDTH, OUTPUT_VIDEO_HEIGHT, totalTime, getBitRate(), VIDEO_FRAME_RATE, -1, true, codec_type);
      if (mRecordMode==2) {
        if (mInputVideoPlayer != null) {
          mInputVideoPlayer.start();
        }
      }
      mRecordState = RECORD_STATE_RESUME;
    }
  }

  @Override
  public void resumeRecord(){
    // Resuming is ignored while preview is paused or not yet started, and the state then stays
    // pause.
    if (mRecordState == RECORD_STATE_PAUSE && mPreviewState == PREVIEW_STATE_RESUME) {
      resumeEncoding();
      if (mRecordMode == 2) {
        if (mInputVideoPlayer != null) {
          mInputVideoPlayer.resume();
        }
      }
      mRecordState = RECORD_STATE_RESUME;
    }
  }

  @Override
  public void pauseRecord(){
    if (mRecordState == RECORD_STATE_RESUME) {
      pauseEncoding();
      if (mRecordMode == 2) {
        if (mInputVideoPlayer != null) {
          mInputVideoPlayer.pause();
        }
      }
      mRecordState = RECORD_STATE_PAUSE;
    }
  }

  @Override
  public void stopRecord(){
    // Allowed from resume or pause; the state becomes stop before the native stop runs.
    if(mRecordState == RECORD_STATE_RESUME || mRecordState == RECORD_STATE_PAUSE){
      mRecordState = RECORD_STATE_STOP;
      stopEncoding();
      if (mRecordMode == 2){
        if (mInputVideoPlayer != null) {
          mInputVideoPlayer.stop();
        }
      }
    }
  }

  @Override
  public void release() {
    if (mInputVideoPlayer != null){
      mInputVideoPlayer.release();
    }
    // Callbacks are detached first, so surface or frame events arriving during teardown no longer
    // reach native methods.
    mPreviewView.setCallback(null);
    mCamera.setCallback(null);
    if (mSurfaceEncoder != null){
      mSurfaceEncoder.setVideoFrameEncodeCallback(null);
    }
    // The encoder is shut down here only if recording never started; once recording has started,
    // this method does not shut it down itself.
    if (mRecordState == RECORD_STATE_INIT){
      if (mSurfaceEncoder != null){
        mSurfaceEncoder.shutdown();
      }
    }
    // Every preview start creates an EGL context, so the context is torn down even when preview is
    // paused.
    if (mPreviewState != STATE_NONE){
      destroyWindowSurface();
      destroyEGLContext();
    }
  }

  private void switchFilter(AssetManager assetManager, int filter_id){
    // Ids 10005 to 10007 load the named .acv asset, and every other id passes an empty path.
    switch (filter_id){
      case 10005:
        switchFilter(filter_id, assetManager, "sm_gingham.acv");
        break;
      case 10006:
        switchFilter(filter_id, assetManager, "sm_vintage.acv");
        break;
      case 10007:
        switchFilter(filter_id, assetManager, "sm_crema.acv");
        break;
      default:
        switchFilter(filter_id, assetManager, "");
        break;
    }
  }

  //==================================调用native的部分=================================================================//

  private native void prepareEGLContext(Surface surface, int wndWidth, int wndHeight, int cameraFacingId);
  private native void resetRenderSize(int frame_W, int frame_H);
  private native void createWindowSurface(Surface surface);
  private native void startEncoding(int outputWidth, int outputHeight, int totalTime, int bitRate, int frameRate, int rotation, boolean isCamera, int codec_type);
  private native void destroyWindowSurface();
  private native void destroyEGLContext();

  //java调用native
  private native void switchCameraFacing();
  private native void switchFilter(int filter_type, Object assetManager, String filterPath);
  private native void setBeautyEnable(boolean enable);
  private native void hotConfig(int outWidth, int outHeight, int kbps, int frameRate);
  private native void pauseEncoding();
  private native void resumeEncoding();
  private native void stopEncoding();
  private native void notifyCameraFrameAvailable();
  private native void notifyVideoFrameAvailable();
  private native void setCollabSentence(CollabSentenceBean[] collabSentences, int sentenceCount, int totalTime);
  private native void setWaterMarkEnable(boolean enable);
  private native void nativeRequestCaptureFrame();



  //==================================native调用java的部分=================================================================//

  public CameraConfigInfo configCameraFromNative(int cameraId){
    // Stores the facing chosen by native so that a later preview resume reopens the same camera.
    mCameraFacingId = cameraId;
    return mCamera.openCamera(mCameraFacingId);
  }

  /**
   * native层创建好camera纹理后回调,用该纹理开始相机预览
   */
  public void startPreviewFromNative(int texture){
    // Saved so that startPreview's pause branch can restart the camera on this same texture.
    mCameraTextureId = texture;
    mCamera.startPreview(mCameraTextureId);
  }

  public void updateCameraTexImageFromNative(){
    mCamera.updateTexImage();
  }

  public void releaseCameraFromNative(){
    mCamera.release();
  }

  public void setVideoTextureIdFromNative(int textureId){
    if (mInputVideoPlayer != null){
      // The listener is empty; player frames are pulled through updateVideoTexImageFromNative
      // instead.
      mInputVideoPlayer.attachSurfaceTexture(textureId, new VideoPlayer.FrameAvailableListener() {
        @Override
        public void onFrameAvailable() {
        }
      });
    }
  }

  public void updateVideoTexImageFromNative(){
    if (mInputVideoPlayer != null){
      // Failures in a frame update are printed and swallowed, so the native render call continues.
      try {
        mInputVideoPlayer.updateFrame();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public boolean createMediaCodecSurfaceEncoderFromNative(int outputWidth, int outputHeight, int kbps, int fps, int rotate){
    // The arguments are unused; the result only reports whether an encoder with an input surface
    // is present.
    return mSurfaceEncoder != null && mSurfaceEncoder.getInputSurface() != null;
  }

  public void hotConfigEncoderFromNative(int outWidth, int outHeight, int kbps, int frameRate, int rotate){
    // Any reconfiguration failure is logged and not passed back to the native caller.
    try{
      if (mSurfaceEncoder != null){
        mSurfaceEncoder.hotConfig(outWidth, outHeight, kbps, frameRate, rotate);
      }
    }catch (Exception e){
      Log.e("problem","hotConfigMediaCodecSurfaceEncoder failed");
    }
  }

  public void pullH264StreamFromDrainEncoderFromNative(){
    mSurfaceEncoder.pullH264StreamFromDrainEncoderFromNative();
  }

  public Surface getEncodeSurfaceFromNative(){
    if (mSurfaceEncoder != null){
      return mSurfaceEncoder.getInputSurface();
    }
    return null;
  }

  public void reConfigureFromNative(int rotate){
    if (mSurfaceEncoder != null){
      mSurfaceEncoder.reConfigureFromNative(rotate);
    }
  }

  public void closeMediaCodecCalledFromNative(){
    if (mSurfaceEncoder != null){
      mSurfaceEncoder.shutdown();
    }
  }

  //首次调用时记录起始时间,之后返回单调递增的时间戳
  public long getAudioTimeStampFromNative(){
    long timeStamp;
    // The first call after startRecord returns 1 and records the wall-clock start.
    if(!mFirstTimeStampGetted) {
      mFirstTimeStampGetted = true;
      mStartTime = System.currentTimeMillis();
      timeStamp = 1;
    }else {
      // Later calls use the audio server's clock when one is set and still reachable; otherwise
      // they use the milliseconds elapsed since the first call.
      if (mWeakAudioServer != null){
        AudioServer server = mWeakAudioServer.get();
        if (server != null) {
          timeStamp = server.getCurrentTimeMs();
        }else {
          timeStamp = System.currentTimeMillis() - mStartTime;
        }
      }else {
        timeStamp = System.currentTimeMillis() - mStartTime;
      }
    }
    // Forces a strictly increasing sequence: if the last value was 50 and the clock now reports 40
    // or 50, the method returns 51.
    timeStamp = timeStamp > mLastTimeStamp ? timeStamp : (mLastTimeStamp + 1);
    mLastTimeStamp = timeStamp;
    return timeStamp;
  }

  public WaterMarkInfo getWaterMarkParamFromNative(){
    return WaterMarkInfo.createWaterMarkInfoFromRawRes(R.raw.video_watermark);
  }

  public void notifyJavaToReadPixelsFromNative(int width, int height){
    try {
      // An RGBA pixel takes four bytes, so a 480x480 frame needs 921600 bytes; the buffer is
      // direct and in native order so GL can write into it.
      ByteBuffer pixelsBuffer = ByteBuffer.allocateDirect(width * height * 4);
      pixelsBuffer.order(ByteOrder.nativeOrder());
      // Reads from the framebuffer bound on the calling thread's current GL context, so it must
      // run on the thread that owns that context.
      GLES20.glReadPixels(0,0,width,height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelsBuffer);
      GlUtil.checkGlError("glReadPixels");
      // Uses mCapturePath and mVideoPath set by requestCapture; the video path only appears in log
      // messages.
      PixelSaver.save(pixelsBuffer, width, height, mCapturePath, new PixelSaver.PixelSaveCallback() {
        @Override
        public void onSaved(String imgPath) {
          Log.i(TAG, "frame of " + mVideoPath + " saved: " + imgPath);
        }

        @Override
        public void onError(Exception e) {
          Log.e(TAG, "frame of " + mVideoPath + " not saved", e);
        }
      });
    } catch (RuntimeException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public void requestCapture(String videoPath, String capturePath) {
    // The paths are stored before the native request because the pixel readback reads them from
    // these fields.
    mVideoPath = videoPath;
    mCapturePath = capturePath;
    nativeRequestCaptureFrame();
  }

}
