/*
 * Runs a single process-wide face detection engine backed by native calls through JniFacade. init
 * runs once: it checks the model path, starts the native side, records the engine type and loads
 * the model. It marks the engine ready only when the native load returns 0. detect then passes
 * each frame, along with the current device orientation and a fixed matrix, to the native
 * key-point routine and returns its result.
 */
package com.lorrenia.stvideosdk.core.face;

import android.content.Context;
import android.text.TextUtils;

import com.lorrenia.stvideosdk.env.SdkEnvironment;
import com.lorrenia.stvideosdk.core.exception.STFaceEngineException;
import com.lorrenia.stvideosdk.core.util.DeviceUtils;
import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.jni.JniFacade;

/**
 * 人脸检测引擎类
 */
public class FaceDetector {
    /**
     * Only the first six entries are set, in the constructor. The other ten stay 0, and the array
     * is passed unchanged to every detect call.
     */
    private final float[] matrix = new float[16];

    private String modelPath;
    private int engineType = 1; //0 = seeta, 1 = arcSoft
    private boolean initialized = false;

    private FaceDetector(){
        matrix[0] = 1;
        matrix[1] = 0;
        matrix[2] = 0;
        matrix[3] = 1;
        matrix[4] = 1;
        matrix[5] = 0;
    }

    public static FaceDetector getInstance() {
        return FaceDetector.Holder.INSTANCE;
    }

    /**
     * 初始化引擎
     */
    public void init(Context context, FDEngineParam fdEngineParam) throws STFaceEngineException {
        if(initialized){
            return;
        }

        // An empty or null binary path is rejected before any native call, and initialized stays
        // false.
        if(TextUtils.isEmpty(fdEngineParam.getBinaryPath())){
            throw new IllegalArgumentException("The model path could not be null!");
        }
        //暂存人脸模型地址
        modelPath = fdEngineParam.getBinaryPath();

        // The native side is started with the SDK-wide context, not with the context passed in
        // here.
        JniFacade.startApp(SdkEnvironment.INSTANCE.getContext());
        setEngineType(context, fdEngineParam.getFdType());

        int errorCode = JniFacade.processString(modelPath, fdEngineParam.getPathType());

        // On a nonzero code the flag stays false, so a later init call repeats the whole sequence.
        if(errorCode != 0){
            throw new STFaceEngineException(errorCode, "Face detector init error!");
        }else{
            initialized = true;
        }
    }

    public boolean isInitialized(){
        return initialized;
    }

    @Deprecated
    public void setEngineType(Context context, int type) throws STFaceEngineException {
        // An unchanged type is ignored. Otherwise the new type is stored and logged, and nothing
        // else is reconfigured.
        if (type == engineType) return;
        engineType = type;

        Logger.debug(engineType == 0 ? "Use Seeta" : "Use ArcSoft");
    }

    public int detect(Object data, int width, int height, int cameraOrientation, boolean cameraFacingFront, boolean dataFromGPU){
        // The second argument is always null and the seventh always false. The device orientation
        // is read fresh on each call.
        return JniFacade.detectFaceKeyPoints(data, null, cameraOrientation, DeviceUtils.getDeviceOrientation(), width, height, false, matrix, cameraFacingFront, dataFromGPU);
    }

    public void release() {
    }

    public int getMaxFaces() {
        // This is a fixed value and does not come from the native engine.
        return 5;
    }

    private static class Holder {
        /**
         * The holder idiom creates the instance when getInstance is first called. JVM class
         * initialisation ensures it is built only once, even across threads.
         */
        private static FaceDetector INSTANCE = new FaceDetector();
    }
}
