/*
 * Drives a native pitch-correction engine as a CorrectionTask. init names the source vocal, the
 * correction data and the output files plus a hook range. setCorrectionConfig passes sentence
 * boundaries and option values, setCallback registers an ICorrectionCallback, and start begins
 * processing. The library load and native_setup happen once per class load, native state is
 * created per instance, and any native status other than 0 becomes an SMAudioException. stop and
 * release run on AsyncTask's executor, and cancel posts them as two separate tasks.
 */
package com.lorrenia.quasato.audio;

import android.os.AsyncTask;

import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.exception.SMIllegalArgumentException;
import com.lorrenia.quasato.audio.parms.ICorrectionCallback;
import com.lorrenia.quasato.utils.AudioEngineProvider;

import java.util.ArrayList;
import java.util.List;

public class SMCorrectionProcessor implements CorrectionTask {
    private static final int SUCCESS = 0;
    //供Native层使用，不可修改名字
    private long mNativeContext; // accessed by native methods

    static {
        AudioEngineProvider.loadLibrary();
        native_setup();
    }

    public SMCorrectionProcessor() {
        native_create();
    }


    public void init(String srcVocalPath, String correctionPath,
                     String outFilePath, int hookStart, int hookEnd) throws SMAudioException {
        Logger.debug("hookStart = " + hookStart + ", hookEnd = " + hookEnd + "\nscrVocalPath:" + srcVocalPath +
                "\n correctionPath:" + correctionPath + "\n outFilePath:" + outFilePath);
        int ret = native_init(srcVocalPath, correctionPath, outFilePath, hookStart, hookEnd);
        if (ret != SUCCESS) {
            throw new SMAudioException(ret, "native init error!");
        }
    }

    private final native int native_init(String srcVocalPath, String correctionPath,
                                         String outFilePath, int hookStart, int hookEnd);


    /**
     * @param sents   句子段落列表
     * @param options 修音参数列表
     * @throws SMAudioException 参数非法或native层返回错误码
     */
    public void setCorrectionConfig(List<NoteEvent> sents, int[] options, int opNum)
            throws SMAudioException {
        //参数合法性检查
        if (sents == null || sents.size() <= 0) {
            // A null or empty list is rejected with code -1 before any native call is made.
            throw new SMIllegalArgumentException(-1, "sents list can't be null");
        }

        int sentNum = sents.size();
        //解constants构造
        int[] sti = new int[2 * sentNum];

        ArrayList<Integer> autoTuneConstants = new ArrayList<>();
        for (int i = 0; i < sentNum; i++) {
            NoteEvent sent = sents.get(i);
            sti[2 * i] = sent.getStart();
            sti[2 * i + 1] = sent.getEnd();
            List<Integer> element = sent.getConstants();
            autoTuneConstants.addAll(element);
        }

        // options and opNum are passed as given; their lengths are not checked against each other.
        int ret = native_setCorrectionConfig(sti, sentNum, options, opNum);
        if (ret != SUCCESS) {
            throw new SMAudioException(ret, "native setCorrectionConfig error!");
        }
    }

    private final native int native_setCorrectionConfig(int[] sti, int numSt, int[] autoConstants, int autoNum);

    /**
     * 设置回调函数
     *
     * @param callback
     * @throws SMAudioException
     */
    public void setCallback(ICorrectionCallback callback) throws SMAudioException {
        int ret = native_setCallback(callback);
        if (ret != SUCCESS) {
            throw new SMAudioException(ret, "native setCallback error!");
        }
    }

    private final native int native_setCallback(ICorrectionCallback callback);


    public void start() throws SMAudioException {
        int ret = native_start();
        if (ret != SUCCESS) {
            throw new SMAudioException(ret, "native start error!");
        }
    }

    private final native int native_start();

    @Override
    public void cancel() {
        // Both calls return at once, each having posted its own background task.
        stop();
        release();
    }

    /**
     * 停止修音
     */
    public void stop() {
        // Returns before the native stop has run.
        AsyncTask.execute(() -> native_stop());
    }

    private final native int native_stop();


    /**
     * 释放native层内存
     */
    public void release() {
        AsyncTask.execute(() -> native_release());
    }

    private final native void native_release();


    private static final native int native_setup();

    private final native int native_create();
}
