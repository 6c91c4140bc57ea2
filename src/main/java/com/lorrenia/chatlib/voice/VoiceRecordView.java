/*
 * Turns a press-and-hold gesture into a voice recording that a horizontal drag can cancel. The
 * host forwards touches through dispatchTouch; a press checks the KTV state, pauses VoicePlayer
 * and requests the microphone permission, and only a grant while the finger is still down starts
 * VoiceRecorder and the looping animation. Recorder ticks arriving on timerCallback refresh the
 * elapsed-time text and end the recording at 60 seconds. Lifting finishes and reports path and
 * seconds to RecordCallback, while dragging past cancelDistance or a cancelled gesture discards
 * the recording; recording is the flag all these paths check and clear.
 */
package com.lorrenia.chatlib.voice;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrenia.chatlib.R;
import com.lorrenia.chatlib.R2;
import com.lorrenia.chatlib.utils.ChatMessageHelper;
import com.lorrenia.chatlib.view.NoTouchRelativeLayout;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 录音视图，支持滑动取消
 */
public class VoiceRecordView extends NoTouchRelativeLayout {
    @BindView(R2.id.slide_cancel_text_container)
    ViewGroup mTextContainer;
    @BindView(R2.id.slide_record_text)
    TextView mSlideRecord;
    @BindView(R2.id.slide_animation)
    LottieAnimationView mAnimationView;
    /**
     * Receives finished recordings; while it is null, finished results are dropped.
     */
    private RecordCallback callback;
    private Context context;
    private VoiceRecorder recorder;
    /**
     * Horizontal drag in pixels, read from a dimension resource, beyond which a move cancels the
     * recording.
     */
    private int cancelDistance;
    private ValueAnimator animator;
    private float touchDownX = 0;
    /**
     * Set on press before the permission result arrives and cleared by every stop path, so late
     * callbacks can tell whether the finger is still down.
     */
    private boolean recording;
    /**
     * Runs for each empty message the recorder's ticker thread sends about every 100 ms, on the
     * thread whose Looper the Handler built in init is bound to.
     */
    private Handler.Callback timerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            long elapsed = recorder.getElapsedTime();
            if (mSlideRecord != null) {
                mSlideRecord.setText(ChatMessageHelper.INSTANCE.formatDuration((int) elapsed));
            }
            // The check on recording keeps ticks already queued after a finish from finishing a
            // second time.
            if (elapsed >= 60000L && recording) {//超过60秒就结束录音
                finishRecording();
            }
            return true;
        }
    };

    /**
     * Shared by both animators: the recording loop runs 0 to 0.67 and the cancel run 0.67 to 1, so
     * the text container fades only during cancel, e.g. value 0.8 gives alpha 0.2, while the
     * record text fades in both.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // After release the Lottie view reference is null, so later frames do nothing.
            if (mAnimationView == null) {
                return;
            }
            float value = (float) animation.getAnimatedValue();
            mAnimationView.setProgress(value);
            if (value > 0.67f) {
                mTextContainer.setAlpha(1f - (float) animation.getAnimatedValue());
            }
            mSlideRecord.setAlpha(1f - (float) animation.getAnimatedValue());
        }
    };

    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Posting runs hideView after this callback returns, not inside the animator that
            // hideView cancels.
            post(new Runnable() {
                @Override
                public void run() {
                    hideView();
                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Returning true on a handled press keeps the following move and up events coming to this
     * listener.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // While KtvFragmentProvider reports running, the press is refused with a toast
                    // and nothing starts.
                    if (KtvFragmentProvider.isRunning()) {
                        ToastUtilsKt.showToastResId(R.string.chatlib_ktv_seat_is_busy);
                        return false;
                    } else {
                        // Set before the asynchronous permission request so its result can see
                        // whether the finger is still down.
                        recording = true;
                        VoicePlayer.getInstance().pause();
                        mTextContainer.scrollTo(0, 0);
                        mTextContainer.setAlpha(1);
                        mSlideRecord.setAlpha(1);
                        checkPermissionAndStart();
                        // The press x is the origin for the drag distance measured in ACTION_MOVE.
                        touchDownX = event.getX();
                        return true;
                    }
                case MotionEvent.ACTION_UP:
                    touchDownX = 0;
                    // A press that was refused or already cancelled by a drag has nothing to
                    // finish.
                    if (!recording)
                        return false;
                    finishRecording();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    touchDownX = 0;
                    // A cancelled gesture discards the recording rather than keeping it.
                    if (recording)
                        stopRecording(false);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!recording)
                        return false;
                    // Signed horizontal offset from the press; scrolling by its negation moves the
                    // text with the finger. With cancelDistance 200 and a 100 px drag the alpha is
                    // 1 - 0.5 * 0.67 = 0.665; past 200 the recording is cancelled.
                    float abs = event.getX() - touchDownX;
                    float absDist = Math.abs(abs);
                    if (absDist > cancelDistance) {//超过可移动范围，取消录音
                        stopRecording(true);
                        return false;
                    }
                    mTextContainer.scrollTo(-(int) (abs), 0);
                    mTextContainer.setAlpha(1 - absDist / cancelDistance * 0.67F);
                    return true;
            }
            return false;
        }
    };

    public VoiceRecordView(Context context) {
        super(context);
        init(context);
    }

    public VoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all four constructors; keeps the screen on while the view is shown, and builds the
     * Handler here so recorder ticks are handled on the constructing thread.
     */
    private void init(Context context) {
        setKeepScreenOn(true);
        this.context = context;
        cancelDistance = getResources().getDimensionPixelOffset(R.dimen.chatlib_voice_cancel_max_scroll_distance);
        recorder = new VoiceRecorder(new Handler(timerCallback));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bound fields stay null until this call, which must precede the Lottie setup below;
        // the animation and its images load from the assets folder.
        ButterKnife.bind(this);
        mAnimationView.setAnimation("lottie/chat_record_cancel/anim.json");
        mAnimationView.setImageAssetsFolder("lottie/chat_record_cancel/images");
    }

    public void setChatVoiceRecorderCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns false once release has cleared the listener.
     */
    public boolean dispatchTouch(View v, MotionEvent event) {
        return touchListener != null && touchListener.onTouch(v, event);
    }

    private void checkPermissionAndStart() {
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException.
        new RxPermissions((Activity) getContext())
            .requestEach("android.permission.RECORD_AUDIO")
            .subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) throws Exception {
                    // A grant after the finger was lifted calls stopRecording, which returns at
                    // once because recording is already false.
                    if (permission.granted) {
                        if (recording)//仍在按住时开始录音
                            startRecording();
                        else
                            stopRecording(false);
                    } else if (permission.shouldShowRequestPermissionRationale)
                    {
                        stopRecording(false);
                    } else {
                        // Permanent denial, where no rationale may be shown, also opens the app
                        // settings screen on a later frame.
                        stopRecording(false);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ChatMessageHelper.INSTANCE.openAppSettings(context);
                            }
                        });
                    }
                }
            });
    }

    /**
     * The view is shown before the recorder starts; if anything throws, the partial recording is
     * cancelled and the view hidden again.
     */
    private void startRecording() {
        try {
            setVisibility(VISIBLE);
            recorder.startRecording(context);
            startRecordAnimation();
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.cancelRecording();
            }
            setVisibility(GONE);
        }
    }

    private void startRecordAnimation() {
        // Listeners are removed before cancel because cancel reports the end, and a leftover
        // cancel animator's listener would otherwise hide the view this new recording just showed.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        // Loops 0 to 0.67 every 3 seconds until a stop path cancels it.
        animator = ValueAnimator.ofFloat(0, 0.67f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    private void startCancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        // A single 2 second run from 0.67 to 1; its end listener hides the view, so the cancel
        // animation plays out before the view goes.
        animator = ValueAnimator.ofFloat(0.67f, 1f);
        animator.setDuration(2000);
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(updateListener);
        animator.addListener(animationListener);
        animator.start();
    }

    /**
     * Discards the current recording, with cancelRecording deleting its file; cancel chooses the
     * animated exit over hiding at once. Returns early when not recording, so repeated calls
     * change nothing.
     */
    public void stopRecording(boolean cancel) {
        if (!recording)
            return;
        recording = false;
        if (cancel) {
            startCancelAnimation();
        } else {
            hideView();
        }
        try {
            if (recorder.isRecording()) {
                recorder.cancelRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the cancel animator fires its end listener, which posts another hideView; that
     * second call finds animator null and only sets GONE again.
     */
    private void hideView() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setVisibility(GONE);
    }

    /**
     * After release, touches are ignored and animation frames no longer reach the Lottie view.
     */
    public void release() {
        touchListener = null;
        stopRecording(false);
        if (mAnimationView != null) {
            mAnimationView.clearAnimation();
            mAnimationView = null;
        }
    }

    /**
     * Duration is in whole seconds from VoiceRecorder.stopRecording; under one second, a file of
     * 1024 bytes or less, or an exception all yield 0, and then nothing is reported.
     */
    private void finishRecording() {
        recording = false;
        int duration = 0;
        try {
            duration = recorder.stopRecording();
        } catch (Exception e) {
            // duration stays 0, nothing is reported
        }
        if (duration > 0 && callback != null)
            callback.onRecordFinished(recorder.getOutputPath(), duration);
        hideView();
    }

    //region interfaces

    public interface RecordCallback {
        /**
         * Path is the recorder's cache file; when called from finishRecording, duration is whole
         * seconds and above 0.
         */
        void onRecordFinished(String path, int duration);
    }
//endregion
}
