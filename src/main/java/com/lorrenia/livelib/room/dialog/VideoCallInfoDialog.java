/*
 * A dialog shown during a call, with the other user's avatar and nickname, a running mm:ss
 * duration, and close and end-call buttons. The caller sets the user info and the listener, shows
 * the dialog and calls startTimer. A tap goes to the CallInfoListener and then dismisses.
 * Dismissal notifies the listener, clears it and disposes the timer subscription.
 */
package com.lorrenia.livelib.room.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrenia.framework.App;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.livelib.R;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class VideoCallInfoDialog extends ResizableDialog implements View.OnClickListener {

    private CallInfoListener listener;
    private ImageView closeIcon;
    private CircleImageView avatarView;
    private TextView nickNameView;
    private TextView durationView;
    private TextView endCallView;

    private long startTime;
    private Disposable timerDisposable;
    private UserInfo userInfo;
    private int callType;

    public VideoCallInfoDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_room_dialog_videocall_info;
    }

    @Override
    public void configureWindow(Window window) {
        closeIcon = window.findViewById(R.id.iv_close);
        avatarView = window.findViewById(R.id.img_avatar_user);
        nickNameView = window.findViewById(R.id.txt_call_nick);
        durationView = window.findViewById(R.id.txt_call_time);
        endCallView = window.findViewById(R.id.txt_voice_call_end);

        closeIcon.setOnClickListener(this);
        endCallView.setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDialogDismissed();
        }
        // Clearing the listener after the callback means a second dismissal reports nothing.
        listener = null;
        cancelTimer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (id == R.id.txt_voice_call_end) {
            if (listener != null) {
                listener.onEndCall(userInfo);
            }
        }
        // Both buttons close the dialog once the listener has been told.
        this.dismiss();
    }

    public void setUserInfo(UserInfo userInfo) {
        // A null user is ignored, keeping any user set earlier.
        if (userInfo == null) {
            return;
        }
        this.userInfo = userInfo;
    }

    @Override
    public void onShown() {
        super.onShown();
        // Without user info, the avatar and nickname stay as the layout defines them.
        if (userInfo != null) {
            ImageLoader2.with(App.INSTANCE)
                    .load(userInfo.profile_image)
                    .into(avatarView);
            if (nickNameView != null) {
                nickNameView.setText(userInfo.nickName);
            }
        }
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    private String formatDuration(long duration) {
        // Truncates to whole seconds and pads minutes and seconds to two digits. Minutes are not
        // wrapped into hours, so 3,725,000 ms gives 62:05.
        long seconds = duration / 1000;
        long minute = seconds / 60;
        long second = seconds % 60;
        String minValue = (minute >= 0 && minute <= 9) ? "0" + minute : String.valueOf(minute);
        String secValue = (second >= 0 && second <= 9) ? "0" + second : String.valueOf(second);
        return minValue + ":" +secValue;
    }

    public void startTimer(long time) {
        startTime = time;
        long offsetTime = 0;
        // A start time of 0 or less counts from zero. Otherwise the time already elapsed becomes
        // the offset, so a call that started 65 s ago gives 65000 ms.
        if (time > 0) {
            offsetTime = System.currentTimeMillis() - time;
        }
        long finalOffsetTime = offsetTime;
        // interval emits 0, 1, 2 and so on every second, starting immediately. With a 65000 ms
        // offset the display reads 01:05, then 01:06, and so on. The subscription is kept so that
        // cancelTimer can dispose it.
        timerDisposable = io.reactivex.Observable
                .interval(0, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> updateDuration(finalOffsetTime, l),
                        error -> showTimerError(error));
    }

    private void updateDuration(long offsetTime, Long l) throws Exception {
        if (durationView != null) {
            durationView.setText(formatDuration(offsetTime + l * 1000));
        }
    }

    private void showTimerError(Throwable throwable) throws Exception {
        if (durationView != null) {
            // On a timer error the display falls back to 00:00, and the stream ends, as an RxJava
            // stream does after onError.
            durationView.setText(formatDuration(0));
        }
    }

    public void resetDuration() {
        if (durationView != null) {
            durationView.setText("00:00");
        }
    }

    private void cancelTimer() {
        // Does nothing when startTimer was never called or the subscription is already disposed.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    public void setListener(CallInfoListener listener) {
        this.listener = listener;
    }

    public interface CallInfoListener {
        void onClose();
        void onEndCall(UserInfo userInfo);
        void onDialogDismissed();
    }
}
