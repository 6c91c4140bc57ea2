package com.lorrenia.stvideosdk.core;

import android.content.Context;
import android.os.Looper;

import com.lorrenia.stvideosdk.env.SdkEnvironment;
import com.lorrenia.stvideosdk.core.face.FaceDetector;
import com.lorrenia.stvideosdk.core.face.FDEngineParam;
import com.lorrenia.stvideosdk.core.exception.STFaceEngineException;
import com.lorrenia.stvideosdk.core.exception.STVideoException;
import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.util.SdkConfig;

/**
 * 人脸引擎管理类
 */
public class FaceEngineManager {

    private volatile boolean initialized = false;

    private FaceEngineManager() {
    }

    private static class SingletonHolder {
        private static FaceEngineManager INSTANCE = new FaceEngineManager();
    }

    public static FaceEngineManager getInstance() {
        return FaceEngineManager.SingletonHolder.INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void prepareResource(Context context) throws STVideoException {
        if (initialized) {
            return;
        }
        String binaryPath = "face/faceModel.bin";
        String devPath = "face/omigaDev.dat";
        String model = "face/model.bin";
        FDEngineParam param = FDEngineParam.create()
                .setBinaryPath(binaryPath)
                .setDevPath(devPath)
                .setSeetaModelPath(model)
                .setPathType(1)
                .setFdType(1);
        prepareResource(context, param);

    }


    public void prepareResource(Context context, FDEngineParam fdEngineParam) throws STVideoException {
        if (initialized) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Can't prepare resources on main thread!!!");
        }
        SdkEnvironment.INSTANCE.setContext(context);
        try {
            Logger.debug("prepareResource()--->>> setup engine");
            if (SdkConfig.INSTANCE.isUseMNNForFDImageProcess() != fdEngineParam.isUseMNNForFDImageProcess()) {
                SdkConfig.INSTANCE.setUseMNNForFDImageProcess(fdEngineParam.isUseMNNForFDImageProcess());
                SdkConfig.INSTANCE.save();
            }
            FaceDetector.getInstance().init(context, fdEngineParam);
            initialized = true;
            Logger.debug("prepareResource()--->>> setup engine success");
        } catch (STFaceEngineException e) {
            throw e;
        }
    }


    /**
     * 获取原始的美颜进度
     */
    public float getBeautyScale() {
        return 1.2f;
    }

    public float getSmoothScale() {
        return 1.0f;
    }

}
