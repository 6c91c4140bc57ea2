/*
 * Shows a progress ring over a blurred screenshot for a fixed 3500 ms while a local save runs,
 * then reports the outcome through SaveCallback. onViewCreated binds the views, starts a Timer
 * that ticks every 10 ms to move the ring, and subscribes to SaveCompletedEvent on RxBus, which
 * only sets completed. A back press or a tap on the cancel view stops the timer, sets stopped and
 * calls onCancel. If state is saved or the fragment is destroyed before completed is set,
 * RecordingManager is asked to abort the save for the stored duration.
 */
package com.lorrenia.recorder.recorderlib.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BackHandlingFragment;
import com.lorrenia.framework.utils.ImageUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.recorder.recorderlib.R;
import com.lorrenia.recorder.recorderlib.R2;
import com.lorrenia.quasato.general.event.SaveCompletedEvent;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.general.view.RoundProgressBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the ring's own listener, so the ring finishing also reaches the callback through
 * onProgressFinished.
 */
public class SaveLocalFragment extends BackHandlingFragment implements RoundProgressBar.ProgressListener {
    @BindView(R2.id.iv_background_fragment_save_local)
    ImageView mIvBackground;
    @BindView(R2.id.rpb_progress_fragment_save_local)
    RoundProgressBar mRpbProgress;
    @BindView(R2.id.tv_cancle_fragment_save_local)
    TextView mTvCancle;

    /**
     * Blurred copy made by setBackground; recycled and cleared in onDestroy.
     */
    private Bitmap background;
    /**
     * Once true, the timer task no longer runs its finish branch, even if a tick is already
     * executing when the timer is cancelled.
     */
    private boolean stopped;
    /**
     * Passed unchanged to onSaveComplete and to abortSave.
     */
    private long duration;
    private SaveCallback callback;
    private CompositeDisposable disposables;
    /**
     * Milliseconds counted by ProgressTimerTask in steps of 10; starts at 0 and is only ever
     * increased.
     */
    private int elapsedTime = 0;

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onBackPressed() {
        cancelSaving();
        return false;
    }

    /**
     * Called from ProgressTimerTask, which runs on the Timer's own thread rather than the main
     * thread.
     */
    public void setProgress(int progress) {
        mRpbProgress.setProgress(progress);
    }

    Timer timer = null;
    TimerTask timerTask = null;
    /**
     * Set by the save event or by the timer reaching 3500 ms, and cleared by cancelSaving; while
     * false, onSaveInstanceState and onDestroy abort the save.
     */
    private boolean completed = false;

    @Override
    public void onProgressChanged(int current, int total) {

    }

    @Override
    public void onProgressFinished() {
        if (callback != null)
            callback.onFinish();
    }

    public void onDragChanged(boolean isDragging) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recorderlib_fragment_save_local, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mRpbProgress.setRoundProgressBarListener(this);
        mRpbProgress.setProgress(0);
        updateBackground();
        // Cancelling any earlier timer first keeps a single task ticking when the view is created
        // again.
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timerTask = new ProgressTimerTask();
        // No initial delay and a 10 ms period, matching the 10 added to elapsedTime on each tick.
        timer.schedule(timerTask, 0, 10);

        // The old subscription is disposed so a recreated view does not stack a second subscriber.
        if (disposables != null)
            disposables.dispose();
        disposables = new CompositeDisposable();
        disposables.add(RxBus.getInstance().toObservable(SaveCompletedEvent.class)
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(event -> onEvent(event)));
    }

    private void onEvent(SaveCompletedEvent event) throws Exception {
        completed = true;
    }

    @OnClick(R2.id.tv_cancle_fragment_save_local)
    public void clickCancle() {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void cancelSaving() {
        // With no callback set, nothing happens here: the timer keeps running and stopped stays
        // false.
        if (callback != null) {
            if (timer != null) {
                timer.cancel();
            }
            stopped = true;
            callback.onCancel();
            // Clearing completed makes later onSaveInstanceState and onDestroy calls abort the
            // save.
            completed = false;
        }
    }

    public void setBackground(Bitmap bitmap) {
        // The screenshot shrunk by 4 and blurred (radius 50) is shown behind the ring.
        background = ImageUtils.blurBitmap(getContext(), bitmap, 50, 4);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Only shows a bitmap that setBackground has already produced; it runs from onViewCreated, so
     * a later setBackground needs another call here.
     */
    public void updateBackground() {
        if (background != null)
            mIvBackground.setImageBitmap(background);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A save still in progress when state is saved is aborted rather than resumed afterwards.
        if (!completed) {
            if (timer != null) {
                timer.cancel();
                // purge drops the cancelled task from the timer's queue.
                timer.purge();
            }
            stopped = true;

            RecordingManager.getInstance().abortSave(duration);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!completed) {
            RecordingManager.getInstance().abortSave(duration);
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        stopped = true;
        if (!completed) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            RecordingManager.getInstance().abortSave(duration);
        }
        // Ends the SaveCompletedEvent subscription so events no longer reach this fragment.
        if (disposables != null)
            disposables.dispose();
        if (background != null) {
            background.recycle();
            background = null;
        }
    }

    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            elapsedTime += 10;
            // After 350 ticks of 10 ms, elapsedTime is 3500 and the ring is set to 100.
            if (elapsedTime >= 3500) {
                if (!stopped) {
                    setProgress(100);
                    // Without a callback, completed stays false and the task keeps running, so
                    // this branch repeats on every tick.
                    if (callback != null) {
                        callback.onFinish();
                        callback.onSaveComplete(duration);
                        completed = true;
                        // Cancels only this task; setProgress(100) has already filled the ring.
                        cancel();
                    }
                }
            } else {
                // Progress is the share of 3500 ms elapsed, e.g. 1750 ms gives 50.
                setProgress(elapsedTime * 100 / 3500);
            }
        }
    }

    /**
     * onCancel comes from cancelSaving, onFinish from the timer and the ring finishing, and
     * onSaveComplete from the timer with the stored duration.
     */
    public interface SaveCallback {
        void onCancel();

        void onFinish();

        void onSaveComplete(long totalDuration);
    }
}
