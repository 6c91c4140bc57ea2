/*
 * Runs a series of numbered recording modes for a distortion test and keeps the best-quality take
 * for each mode. Callers queue work through startMode and stopMode. DistortionHandler runs that
 * work on a private HandlerThread by calling handleStart, which replaces any live ServerController
 * and records into the mode's temp file. It also calls handleStop, which stops the controller,
 * compares its quality with the stored one and copies the temp file over the mode's wav file when
 * the new take is better. start must run before the mode calls because it creates the thread and
 * handler, and handleStart, handleStop and stop share the presenter's lock so the controller is
 * not torn down in the middle of a handler step.
 */
package com.lorrenia.recorder.recorderlib.presenter;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.recorder.recorderlib.contract.DistortionContract;
import com.lorrenia.recorder.recorderlib.bean.DistortionResultInfo;
import com.lorrenia.recorder.recorderlib.stats.RecordStatsReporter;
import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.GlobParam;
import com.lorrenia.quasato.audio.server.SMAudioServer;
import com.lorrenia.quasato.controller.ServerController;
import com.lorrenia.quasato.general.audio.AudioInfoProvider;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DistortionPresenter implements DistortionContract.Presenter {


    /**
     * Used both as the log tag and as the name of the debug HandlerThread.
     */
    private static final String TAG = DistortionPresenter.class.getSimpleName();

    // 调试线程的消息类型
    private static final int CMD_DEBUG_CREATE = 1001;
    /**
     * CMD_DEBUG_CREATE carries the mode's DistortionResultInfo in obj; CMD_DEBUG_STOP carries it
     * too, plus the stop type in arg1.
     */
    private static final int CMD_DEBUG_STOP = 1002;

    private DistortionContract.View mView;

    private int mDebugCount;

    /**
     * One entry per mode, with mode n at index n - 1; handleStop updates quality and start time in
     * these same objects, and getResultInfos returns this list itself.
     */
    private ArrayList<DistortionResultInfo> mDistortionResultInfo;
    private final int mDebugStartMode = 1;
    private final int mDebugEndMode = 4;
    private int mCurMode = mDebugStartMode;

    private HandlerThread debugThread;
    private DistortionHandler debugHandler;
    /**
     * Null when no controller is live; it is only read or replaced inside code holding the
     * presenter's lock.
     */
    private ServerController mServerController;

    /**
     * Gates log(); when false, nothing is written.
     */
    private boolean isShowDebug = false;

    public DistortionPresenter(DistortionContract.View distortionView, int count, String musicPath) {
        mView = distortionView;
        mDebugCount = count;

        // With count 3, the entries get modes 1, 2 and 3, all sharing the same musicPath.
        mDistortionResultInfo = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            mDistortionResultInfo.add(new DistortionResultInfo(i + 1, musicPath));
        }
    }

    @Override
    public void start() {
        log(mDistortionResultInfo.toString());
        // Each call creates a new thread; until the first call debugHandler is null, so startMode
        // and stopMode throw NullPointerException.
        debugThread = new HandlerThread(TAG);
        debugThread.start();
        debugHandler = new DistortionHandler(debugThread.getLooper(), this);
    }

    @Override
    public void stop() {
        if (debugHandler != null) {
            // Messages still waiting in the queue are dropped and the thread is told to quit. One
            // already being handled runs to the end before the server controller is torn down.
            debugHandler.removeCallbacksAndMessages(null);
        }
        if (debugThread != null) {
            debugThread.quit();
        }
        // Same monitor as the synchronized handleStart and handleStop. stop and destroy are
        // guarded separately so a failing stop still allows destroy, and clearing the field makes
        // a later handleStop only notify the view.
        synchronized (this) {
            if (mServerController != null) {
                try {
                    mServerController.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mServerController.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mServerController = null;
            }
        }
    }


    @Override
    public void startMode(int mode) {
        // mode must lie between 1 and count, otherwise get throws IndexOutOfBoundsException;
        // mCurMode is kept so that stopMode targets this same entry.
        mCurMode = mode;
        DistortionResultInfo distortionResultInfo = mDistortionResultInfo.get(mCurMode - 1);
        log("createAndStartDebug()--->>>distortionResultInfo = " + distortionResultInfo + ", isHaveCreateMsg = " + debugHandler.hasMessages(CMD_DEBUG_CREATE));
        debugHandler.sendMessage(debugHandler.obtainMessage(CMD_DEBUG_CREATE, distortionResultInfo));
    }

    @Override
    public void stopMode(int stopType) {
        log("stopAndDestoryDebug()--->>>mCurMode = " + mCurMode + ", stopType = " + stopType);
        DistortionResultInfo distortionResultInfo = mDistortionResultInfo.get(mCurMode - 1);
        // Type 0 runs on the caller's thread at once, waiting for the lock if a handler step is
        // running, and the view is notified on that thread. Any other type is queued behind a
        // pending create.
        if (stopType == 0) {
            handleStop(distortionResultInfo, stopType);
        } else {
            Message message = debugHandler.obtainMessage(CMD_DEBUG_STOP, stopType, 0, distortionResultInfo);
            debugHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the debug thread for queued creates. It always ends by calling onDebugStarted on the
     * calling thread, with false when the server failed to start.
     */
    public synchronized void handleStart(DistortionResultInfo distortionResultInfo) {
        log("handleCreateAndStartDebug()--->>>" + distortionResultInfo.getMode());
        boolean isStartSuccess = false;
        try {
            // Stop and destroy of the previous controller sit in separate try blocks, so a failing
            // stop still lets destroy run.
            try {
                if (mServerController != null) {
                    log("handleCreateAndStartDebug()--->>>mServerController != null");
                    mServerController.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (mServerController != null) mServerController.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Assigned before create, so if create or start throws, the field still holds this
            // controller and the next handleStart, handleStop or stop stops and destroys it.
            mServerController = new ServerController();
            SystemAudioInfo systemAudioInfo = AudioInfoProvider.getSystemAudioInfo();

            GlobParam.getInstance().setOSSdkVersion(Build.VERSION.SDK_INT);
            GlobParam.getInstance().setAudioStreamType(AudioInfoProvider.getInstance().getStreamType());
            GlobParam.getInstance().setRecorderChannel(distortionResultInfo.getChannelCount());
            SMAudioServer.setGlobalParam(GlobParam.getInstance());

            String sbLogInfo = "getHardwareLatency = " + RecordDataUtils.getInstance().getDefaultLatency() + ",\n" +
                    GlobParam.getInstance().toString() + ",\n" +
                    systemAudioInfo.toString();
            log(sbLogInfo);

            // An old temp file is removed so the new take is recorded into a fresh file.
            File tmpFile = new File(distortionResultInfo.getTempFilePath());
            if (tmpFile.exists()) {
                try {
                    tmpFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mServerController.create(distortionResultInfo.getSamplerate(),
                    2,
                    systemAudioInfo.getBufferSize(),
                    (int) RecordDataUtils.getInstance().getDefaultLatency(),
                    tmpFile.getAbsolutePath(),
                    5000);
            mServerController.start();
            isStartSuccess = true;

        } catch (SMAudioException e) {
            e.printStackTrace();
            String sbFirebaseSavedParams = "DistortionStartError:" +
                    "Mode = " + distortionResultInfo.getMode() +
                    ", ErrorCode = " + e.getErrorCode() +
                    ", ErrMsg = " + e.getMessage();
            RecordStatsReporter.reportError(e.getErrorCode(), sbFirebaseSavedParams);
        }

        mView.onDebugStarted(distortionResultInfo.getMode(), isStartSuccess);
    }

    public synchronized void handleStop(DistortionResultInfo distortionResultInfo, int stopType) {
        log("handleStopAndDestoryDebug()--->>>" + distortionResultInfo.getMode() + ", stopType = " + stopType + ", mServerController != null--->" + (mServerController != null));


        // When no controller exists, for example after a failed create was already cleaned up by
        // stop, only the view is notified.
        if (mServerController != null) {
            try {
                mServerController.stop();

            } catch (SMAudioException e) {
                e.printStackTrace();
            }
            ServerController.Status serverStatus = mServerController.getStatus();

            int curQuality = serverStatus.getQuality();
            log("stopAndDestoryDebug()--->>>" + ", getStartTimeMs = " + distortionResultInfo.getStartTimeMs() + ", curQuality = " + curQuality + ", lastQuality = " + distortionResultInfo.getFileQuality());

            // Keeps the best take: with a stored quality of 3, a new quality of 5 replaces the wav
            // file and stores 5 and the new start time. A new quality of 3 or 2 leaves the file
            // and values unchanged.
            if (curQuality > distortionResultInfo.getFileQuality()) {
                File oldWavFile = new File(distortionResultInfo.getWavFilePath());
                if (oldWavFile.exists()) {
                    try {
                        oldWavFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FileUtils.copyFile(distortionResultInfo.getTempFilePath(), distortionResultInfo.getWavFilePath());
                distortionResultInfo.setFileQuality(curQuality);
                distortionResultInfo.setStartTimeMs(serverStatus.getStartTimeMs());
            }

            mServerController.destroy();
            mServerController = null;
        }
        // Called even when there was no controller, on whichever thread ran handleStop.
        mView.onDebugStopped(stopType);
    }


    @Override
    public ArrayList<DistortionResultInfo> getResultInfos() {
        return mDistortionResultInfo;
    }

    private void log(String msg) {
        if (isShowDebug) {
            Log.e(TAG, msg);
        }
    }


    /**
     * Holds the presenter weakly, so the debug thread's queue does not keep it alive; messages
     * that arrive after it is collected are dropped.
     */
    public static class DistortionHandler extends Handler {
        private WeakReference<DistortionPresenter> weakReference;

        public DistortionHandler(Looper looper, DistortionPresenter presenter) {
            super(looper);
            weakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            DistortionPresenter distortionPresenter = weakReference.get();
            if (distortionPresenter == null) {
                return;
            }

            // Both message codes carry a DistortionResultInfo in obj; any other code falls through
            // the switch and does nothing.
            DistortionResultInfo resultInfo = (DistortionResultInfo) msg.obj;
            switch (msg.what) {
                case CMD_DEBUG_CREATE:
                    distortionPresenter.handleStart(resultInfo);
                    break;

                case CMD_DEBUG_STOP:
                    distortionPresenter.handleStop(resultInfo, msg.arg1);
                    break;
            }
        }
    }
}
