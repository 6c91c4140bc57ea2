/*
 * Prepares an instrumental file and an optional guide file that live in workDir. A file ending in
 * ".data" is decrypted first. An SMProcessParams is then built that describes the decode and
 * resample outputs, and those paths, plus a success flag, are recorded in the shared
 * ProcessResponse. process checks that the instrumental exists, creates a latch with one count per
 * track and waits up to 30 seconds. processFile runs on the calling thread and counts down at its
 * end, so both counts are normally released before the wait begins.
 */
package com.lorrenia.quasato.general.recorder.effect;

import android.text.TextUtils;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.audio.SMProcessParams;
import com.lorrenia.quasato.utils.DecryptUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ProcessTask {
    private static final String TAG = ProcessTask.class.getSimpleName();
    private String workDir;
    private String instrumentalName;
    private String guideName;
    /**
     * The needDecode and needResample flags and resampleRate are copied unchanged into every
     * SMProcessParams built by processFile.
     */
    private boolean needDecode;
    private boolean needResample;
    private int resampleRate;
    private ProcessResponse response;

    /**
     * Recreated on each process call; processFile counts it down, so processFile must only run
     * after process has created it.
     */
    private CountDownLatch completionLatch;

    public ProcessTask(String workDir,String instrumentalName,String guideName,
                       boolean needDecode,int resampleRate,
                       boolean needResample){
        this.workDir = workDir;
        this.instrumentalName = instrumentalName;
        this.guideName = guideName;
        this.needDecode = needDecode;
        this.resampleRate = resampleRate;
        this.needResample = needResample;
        response = new ProcessResponse();
    }


    public ProcessResponse process(){
        if(TextUtils.isEmpty(instrumentalName)){
            response.setInstrumentalSuccess(false);
            response.setInstrumentalErrorMessage("mInstrumentalName is null!!!");
            return response;
        }

        // This check joins the path with a separator, while processFile concatenates workDir and
        // the name directly, so workDir is expected to end with a separator for both to name the
        // same file.
        if(! new File(workDir,instrumentalName).exists()){
            response.setInstrumentalSuccess(false);
            response.setInstrumentalErrorMessage("instrumentalFile is null!!!");
            return response;
        }

        // One count for the instrumental, one for either the guide or its skip.
        completionLatch = new CountDownLatch(2);
        processInstrumental();

        // A missing guide releases its count directly so the wait does not run out the full 30
        // seconds.
        if (TextUtils.isEmpty(guideName)) {//引导音频可以为null
            completionLatch.countDown();
        } else {
            File guideFile = new File(workDir, guideName);
            if (!guideFile.exists()) {//引导音频可以为null
                completionLatch.countDown();
            } else {
                processGuide();
            }
        }

        boolean isTimeOut = false;
        try {
            // await returns false on timeout. After an interrupt isTimeOut stays false and the
            // response is returned as it stands.
            isTimeOut = !completionLatch.await(30000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // A timeout overwrites only the instrumental fields; the guide fields keep whatever
        // processFile set.
        if (isTimeOut) {//超时了
            response.setInstrumentalSuccess(false);
            response.setInstrumentalErrorMessage("startProcess time out!!!");
        }

        return response;
    }

    private void processInstrumental() {
        processFile(instrumentalName, 1);
    }

    private void processGuide() {
        processFile(guideName, 2);
    }

    /**
     * type 1 writes instrumental fields, and type 2 writes guide fields.
     */
    private void processFile(String fileName, int type) {
        long t1 = System.currentTimeMillis();
        String decryptedName;
        // The returned name is used relative to workDir below.
        if (fileName.endsWith(".data")) {//加密
            decryptedName = DecryptUtils.decryptFile(workDir, fileName);
        } else {//未加密
            decryptedName = fileName;
        }
        Logger2.debug(TAG, "SMProcessParams decryptedName = " + decryptedName);

        // The decrypted name must contain a dot, or lastIndexOf returns -1 and substring throws.
        // Example: "song.mp3" gives headName "song", so the outputs are "song_decoded.wav" and
        // "song_resample.wav".
        int tailIndex = decryptedName.lastIndexOf(".");
        String headName = decryptedName.substring(0, tailIndex);
        SMProcessParams params = SMProcessParams.build()
                .setSrcFilePath(workDir + decryptedName)
                .setNeedDecrypt(false)//上面已经解密保存了
                .setNeedSaveDecryptedFile(false)
                .setOutDecryptedFilePath(workDir + decryptedName)
                .setNeedDecode(needDecode)
                .setNeedSaveDecodeFile(true)
                .setOutDecodedFilePath(workDir + headName + "_decoded.wav")
                .setNeedResample(needResample)
                .setNeedSaveResampleFile(true)
                .setResamplerate(resampleRate)
                .setOutResampledFilePath(workDir + headName + "_resample.wav")
                ;

        // The guide branch records no decrypted path because ProcessResponse has no field for one.
        if (type == 1) {
            response.setDecryptedInstrumentalPath(params.getOutDecryptedFilePath());
            response.setDecodedInstrumentalPath(params.getOutDecodedFilePath());
            response.setResampledInstrumentalPath(params.getOutResampledFilePath());
        } else if (type == 2) {
            response.setDecodedGuidePath(params.getOutDecodedFilePath());
            response.setResampledGuidePath(params.getOutResampledFilePath());
        }

        // Success is set as soon as the paths are recorded; nothing here checks whether the output
        // files exist.
        if (type == 1) {
            response.setInstrumentalSuccess(true);
            response.setInstrumentalErrorMessage("");
        } else {
            response.setGuideSuccess(true);
            response.setGuideErrorMessage("");
        }

        completionLatch.countDown();
    }
}
