package com.lorrenia.recorder.recorderlib.contract;

import com.lorrenia.recorder.recorderlib.bean.DistortionResultInfo;

import java.util.ArrayList;

/**
 * The distortion tool (SMDistortionToolActivity) and its presenter (DistortionPresenter): the
 * presenter records the user singing in one mode at a time; the page hears when a mode started
 * and when it stopped.
 */
public interface DistortionContract {

    interface View extends ActivityContract.View {
        /** The mode started recording, or failed to. */
        void onDebugStarted(int mode, boolean startSuccess);

        /** The mode stopped; stopType is the one given to Presenter.stopMode. */
        void onDebugStopped(int stopType);
    }

    interface Presenter extends ActivityContract.Presenter {
        /** Starts recording in the mode of that number (DistortionModeBean.getMode()). */
        void startMode(int mode);

        /** Stops the current mode: 0 at once, 1 for the next mode, 2 success, 3 failed, 4 exit. */
        void stopMode(int stopType);

        /** Each mode's best take so far. */
        ArrayList<DistortionResultInfo> getResultInfos();
    }
}
