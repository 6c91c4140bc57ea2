package com.lorrenia.stvideosdk.core;

import android.content.Context;
import android.opengl.EGLContext;
import android.text.TextUtils;

import com.lorrenia.stvideosdk.core.camera.CameraCallback;
import com.lorrenia.stvideosdk.core.effect.EffectMapper;
import com.lorrenia.stvideosdk.core.effect.ResultListener;
import com.lorrenia.stvideosdk.core.effect.ToggleListener;
import com.lorrenia.stvideosdk.core.encoder.EncoderConfig;
import com.lorrenia.stvideosdk.core.encoder.EncoderPipeline;
import com.lorrenia.stvideosdk.core.encoder.TimestampSource;
import com.lorrenia.stvideosdk.core.encoder.VideoEncoder;
import com.lorrenia.stvideosdk.core.gl.CoordinateMath;
import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.model.CameraEvent;
import com.lorrenia.stvideosdk.core.model.ProgressCallback;
import com.lorrenia.stvideosdk.core.model.RenderFrame;
import com.lorrenia.stvideosdk.core.model.Size;
import com.lorrenia.stvideosdk.core.preview.CameraController;
import com.lorrenia.stvideosdk.core.preview.FrameProcessor;
import com.lorrenia.stvideosdk.core.preview.RenderDispatcher;
import com.lorrenia.stvideosdk.core.preview.RenderThread;
import com.lorrenia.stvideosdk.core.processor.FilterProcessorMode1;
import com.lorrenia.stvideosdk.core.processor.ProcessorApi;

/**
 * 视频录制绘制引擎，主要多增加了视频编码相关的更新，编码相关请参考{@link #startEncoding()}
 */

public class RecordingRenderer extends BaseRenderer {

    private RenderThread softwareEncoder = null;
    private RenderDispatcher softwareVideoEncoder = null;;
    private FrameProcessor processedFrameListener = null;
    private EncoderPipeline encoderManager;
    private final CameraController encodeHelper;
    private int bitRate = 302;
    private int encodeMode = 0;
    private boolean encodeEnabled = false;
    private static final int[] EMPTY_INT_ARRAY = {};
    private VideoPipeline.FrameListener renderCallback = new VideoPipeline.FrameListener() {
        @Override
        public void onFrame(CameraEvent event) {
            RenderFrame frameStatus = (RenderFrame) event.obj;

            if (frameStatus != null) {
                int result = event.arg1;
                if (encodeMode == 0) {
                    if (softwareEncoder != null) {
                        int encodedTexture = encoderManager.process(result,
                                frameStatus.getWidth(), frameStatus.getHeight());
                        softwareEncoder.submitFrame(encodedTexture,
                                frameStatus.getWidth(), frameStatus.getHeight());
                    }
                } else if (encodeMode == 2) {
                    if (processedFrameListener != null) {
                        int encodedTexture = encoderManager.process(result,
                                frameStatus.getWidth(), frameStatus.getHeight());
                        processedFrameListener.submitFrame(encodedTexture,
                                frameStatus.getWidth(), frameStatus.getHeight());
                    }
                } else if (encodeMode == 1) {
                    if (softwareVideoEncoder != null && softwareVideoEncoder != null) {
                        int encodedTexture = encoderManager.process(result,
                                frameStatus.getWidth(), frameStatus.getHeight());
                        softwareVideoEncoder.submitFrame(encodedTexture,
                                frameStatus.getWidth(), frameStatus.getHeight());
                    }
                }
                frameStatus.notifyOwner();
            }
        }

    };

    public RecordingRenderer(Context context) {
        super(context);
        setup();

        encoderManager = new EncoderPipeline();
        encodeHelper = new CameraController(pipeline.getEngine());
        pipeline.setFrameListener(renderCallback);
    }

    /**
     * 设置相机回调
     */
    public void setCameraCallback(CameraCallback cameraCallback) {
        encodeHelper.setCameraCallback(cameraCallback);
    }

    /**
     * 设置相机参数，调用{@link #startEncoding}时生效
     *
     * @see #startEncoding
     */
    public void setEncodeConfig(boolean useRecord, int bitRate) {
        encodeEnabled = useRecord;
        this.bitRate = bitRate;
    }


    /**
     * 按照{@link #setEncodeConfig}的配置打开相机
     *
     * @see #stopEncoding
     * @see #setEncodeConfig
     */
    public void startEncoding() {
        encodeHelper.openCamera(encodeEnabled ? 1 : 0, bitRate);
    }

    /**
     * 关闭相机
     *
     * @see #setEncodeConfig
     * @see #setCaptureEnabled
     */
    public void stopEncoding() {
        encodeHelper.closeCamera();
    }

    /**
     * 切换摄像头
     *
     * @see #setEncodeConfig
     */
    public void setCaptureEnabled(final boolean useRecord) {
        encodeEnabled = useRecord;
        encodeHelper.switchCamera(useRecord ? 1 : 0);
    }

    /**
     * 控制补光灯的打开关闭功能
     */
    public void setRecordingEnabled(boolean enabled) {
        encodeHelper.toggleFlashlight(enabled);
    }

    @Override
    public void onSurfaceChanged(Object surface, int width, int height) {
        super.onSurfaceChanged(surface, width, height);
        onSurfaceUpdate(surface, width, height);
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    public boolean setFilterById(int filterType) {
        return applyFilter(filterType, null);
    }

    /**
     * 应用滤镜
     */
    @Override
    public boolean applyFilter(int filterType, ToggleListener callback) {
        Logger.debug("setFilter()--->>>filterType = " + filterType);

        if (EffectMapper.getCategory(filterType) == 2) {
            if (filterType != 20001) {
                encodeHelper.setBeautyEnabled(true);
            } else {
                encodeHelper.setBeautyEnabled(false);
            }
        }

        return super.applyFilter(filterType, callback);
    }

    public boolean setFilterIntensity(int id, float value) {
        return applyFilterWithStrength(id, value, null);
    }

    /**
     * 调节滤镜程度
     */
    @Override
    public boolean applyFilterWithStrength(int id, float value, ToggleListener callback) {
        return super.applyFilterWithStrength(id, value, callback);
    }

    @Deprecated
    public boolean setFilterByPath(String filterPath) {
        return setFilterResource(1, filterPath);
    }

    public boolean setFilterResource(int filterType, String customFilterDirAbout) {
        return applyFilterData(filterType, customFilterDirAbout, null);
    }

    @Override
    public boolean applyFilterData(int type, String arg, ResultListener callback) {

        encodeHelper.setFaceDetectEnabled(!TextUtils.isEmpty(arg));
        return super.applyFilterData(type, arg, callback);
    }

    public void setEncodeMode(int mode) {
        this.encodeMode = mode;
    }

    /**
     * 使用自定义编码器进行编码，传入null时释放当前编码器
     */
    public void setCustomEncoder(VideoEncoder v) {
        if (v == null) {
            if (softwareEncoder != null) {
                softwareEncoder.quit();
                softwareEncoder = null;
            }
            return;
        }

        softwareEncoder = new RenderThread(pipeline.getEglContext());
        softwareEncoder.setEncoder(v);
    }

    /**
     * 设置时间戳来源
     */
    public void setTimestampSource(TimestampSource source) {
        if (softwareVideoEncoder != null) {
            softwareVideoEncoder.setClock(source);
        }

        if (softwareEncoder != null) {
            softwareEncoder.setClock(source);
        }
    }

    public void setEncoderConfig(EncoderConfig config) {
        if (softwareVideoEncoder != null) {
            softwareVideoEncoder.configure(config);
        }

        if (softwareEncoder != null) {
            softwareEncoder.initialize(config);
        }
    }


    public void setSwitchSurfaceConfig(EncoderConfig config) {
        ensureEncoderSet();
        softwareEncoder.switchSurface(config);
    }

    public void setEncodeBitrate(int fps) {
        if (softwareVideoEncoder != null) {
            softwareVideoEncoder.setTargetFps(fps);
        }

        if (softwareEncoder != null) {
            softwareEncoder.setTargetFps(fps);
        }

        if (processedFrameListener != null) {
            processedFrameListener.setFrameRate(fps);
        }
    }

    public boolean isEncodeReady() {
        if (!encodeEnabled) {
            return false;
        } else {
            return encoderManager.toggleParity();
        }
    }

    public void finishEncoding() {
        ensureEncoderSet();
        softwareEncoder.requestFlush();
    }

    public void pauseEncoding() {
        encoderManager.setEnabled(true);
        if (encodeMode == 2) {
            if (processedFrameListener == null) {
                throw new IllegalStateException("There is not set OnProcessedFrameAvailableListener for software encoder!");
            }
            processedFrameListener.enable();
        } else if (encodeMode == 0) {
            ensureEncoderSet();
            softwareEncoder.startRecording();
        } else if (encodeMode == 1) {
            if (softwareVideoEncoder == null) {
                throw new IllegalStateException("There is not set OnVideoDataAvailableListener for software encoder!");
            }
            softwareVideoEncoder.start();
        }
    }

    public void resumeEncoding() {
        encoderManager.setEnabled(false);
        if (encodeMode == 2) {
            if (processedFrameListener != null) {
                processedFrameListener.disable();
            }
        } else if (encodeMode == 0) {
            ensureEncoderSet();
            softwareEncoder.stopRecording();
        } else if (encodeMode == 1) {
            if (softwareVideoEncoder != null) {
                softwareVideoEncoder.stop();
            }
        }
    }

    public EGLContext getEGLContext() {
        return pipeline.getEglContext();
    }

    /**
     * 设置编码监听器
     */
    public void setProcessedFrameListener(ProgressCallback v) {
        if (processedFrameListener == null) {
            processedFrameListener = new FrameProcessor(pipeline.getEglContext());
        }

        processedFrameListener.setFrameConsumer(v);
    }

    public void releaseRenderer() {
        super.releaseRenderer();
    }

    @Override
    protected int[] getSupportedModes() {
        return EMPTY_INT_ARRAY;
    }

    @Override
    protected ProcessorApi createProcessor() {
        return new FilterProcessorMode1();
    }

    private void onSurfaceUpdate(Object surface, int width, int height) {

        Size s = Size.sizeForCode(bitRate);
        Logger.debug("onSurfaceUpdate()-->>textureSize:(" + s.width + ", " + s.height + ")<===>surfaceSize:(" + width + ", " + height + ")");
        outputRenderer.setMatrix(CoordinateMath.computeMatrix(s.width, s.height, width, height));
        encoderManager.init(s.width, s.height);
    }

    @Override
    protected boolean onProcess(CameraEvent arg) {
        RenderFrame frameStatus = (RenderFrame) arg.obj;

        if (frameStatus != null) {
            int drawnTexture = filterProcessor.passFilterChain(frameStatus.index,
                    frameStatus.getTexture(), frameStatus.getWidth(), frameStatus.getHeight());
            if (!previewEnabled) {
                outputRenderer.setInputTexture(drawnTexture);
            }
            arg.arg1 = drawnTexture;
        }

        return false;
    }

    @Override
    protected boolean onFinish(CameraEvent arg) {
        if (softwareEncoder != null) {
            softwareEncoder.quit();
        }

        if (softwareVideoEncoder != null) {
            softwareVideoEncoder.release();
        }

        if (processedFrameListener != null) {
            processedFrameListener.release();
        }

        if (encoderManager != null) {
            encoderManager.release();
        }

        return super.onFinish(arg);
    }

    private void ensureEncoderSet() {
        if (softwareEncoder == null) {
            throw new IllegalStateException("This fun must be called after setCustomEncoder()");
        }
    }
}
