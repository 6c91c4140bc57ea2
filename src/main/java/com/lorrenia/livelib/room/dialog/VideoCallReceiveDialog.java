/*
 * An incoming-call prompt showing the host's avatar and the current user's avatar. The user can
 * accept by video or voice, or reject, and the prompt closes itself after a countdown. onShown
 * schedules a java.util.Timer task that lowers the remaining seconds on the timer thread and posts
 * the text update to the main thread. When the count reaches zero, or on any button tap,
 * dismissIfPossible cancels the task and the timer and dismisses. Each choice is logged with a
 * media type before the CallReceiveListener hears it, and dismissal notifies the listener and
 * clears it.
 */
package com.lorrenia.livelib.room.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.live.image.ImageLoader;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.room.LiveWatchLogger;
import com.lorrenia.quasato.user.UserManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class VideoCallReceiveDialog extends MaskDialog implements View.OnClickListener {

    private ImageView closeView;
    private CircleImageView hostAvatar;
    private CircleImageView userAvatar;
    private View videoCallButton;
    private View voiceCallButton;
    private TextView waiverText;

    private CallReceiveListener listener;
    private int remainingSeconds;
    private Timer timer = new Timer();
    private CountdownTask countdownTask;

    public VideoCallReceiveDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_room_dialog_videocall_receive;
    }

    @Override
    public void configureWindow(Window window) {
        closeView = window.findViewById(R.id.iv_close);
        hostAvatar = window.findViewById(R.id.img_avatar_host);
        userAvatar = window.findViewById(R.id.img_avatar_user);
        videoCallButton = window.findViewById(R.id.txt_video_call);
        voiceCallButton = window.findViewById(R.id.txt_voice_call);
        waiverText = window.findViewById(R.id.txt_call_waiver);

        closeView.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);
        voiceCallButton.setOnClickListener(this);
    }

    @Override
    public void onShown() {
        super.onShown();
        startCountdown();
    }

    private void startCountdown() {
        countdownTask = new CountdownTask(this);
        // The text is first set with 31. The first tick then runs with no delay and lowers the
        // count to 30, and the 31st tick, about 30 s later, reaches 0 and dismisses.
        remainingSeconds = 31;
        waiverText.setText(buildWaiverText());
        timer.schedule(countdownTask, 0, 1000);
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDialogDismissed();
        }
        // Cleared after the callback, so a later tap or countdown end no longer reaches it.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Logging and the listener call happen only when a listener is set, but the dialog is
        // dismissed in every case.
        if (id == R.id.iv_close) {
            if (listener != null) {
                reportAcceptType(3);
                listener.onReject();
            }
        } else if (id == R.id.txt_video_call) {
            if (listener != null) {
                reportAcceptType(1);
                listener.onAcceptVideo();
            }
        } else if (id == R.id.txt_voice_call) {
            if (listener != null) {
                reportAcceptType(2);
                listener.onAcceptVoice();
            }
        }
        dismissIfPossible();
    }

    public void loadAvatars(String hostAvatarUrl) {
        ImageLoader.loadImage(hostAvatar, hostAvatarUrl);
        // Needs a current user in UserManager, since the second avatar is that user's.
        ImageLoader.loadImage(userAvatar, UserManager.INSTANCE.getCurrentUser().avatar);
    }

    public void dismissIfPossible() {
        // Cancels the task and the shared timer before dismissing, so no further tick is scheduled
        // after the dialog closes.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        dismiss();
    }

    private CharSequence buildWaiverText() {
        try {
            String placeHolder = String.valueOf(remainingSeconds);

            final int placeholderLength = placeHolder.length();
            // The spans start at a fixed index of 11 and cover as many characters as the number
            // has digits. With 30 they style characters 11 and 12, and with 9 only character 11.
            int phIndexStart = 11;
            int phIndexEnd = phIndexStart + placeholderLength;

            // The same count is formatted into the string resource, so the styled range has to
            // line up with where the number falls in that text.
            String text = ResourceUtils.getString(R.string.live_videocall_waiver, new Object[]{remainingSeconds});
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtils.getColor(R.color.common_base_color));
            // 48 is in pixels, which is the unit of AbsoluteSizeSpan's single-argument
            // constructor.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(48);
            builder.setSpan(styleSpan, phIndexStart, phIndexEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpan, phIndexStart, phIndexEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(sizeSpan, phIndexStart, phIndexEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return builder;
        } catch (Exception e) {
            // If the fixed range falls outside the formatted text, setSpan throws, and the plain
            // unstyled string is returned instead.
            e.printStackTrace();
        }
        return ResourceUtils.getString(R.string.live_videocall_waiver, new Object[]{remainingSeconds});
    }

    public void setListener(CallReceiveListener listener) {
        this.listener = listener;
    }

    private void reportAcceptType(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", UserManager.INSTANCE.getUserId());
        // Types 1, 2 and 3 map to the media_type values video, audio and none. Any other value
        // sends the event with only user_id.
        if (type == 1) {
            params.put("media_type", "video");
        } else if (type == 2) {
            params.put("media_type", "audio");
        } else if (type == 3) {
            params.put("media_type", "none");
        }
        LiveWatchLogger.INSTANCE.logEventWithParams("live_room", "accept_connect_type", params);
    }

    private static class CountdownTask extends TimerTask {

        /**
         * Holds the dialog weakly so the timer thread does not keep it alive. Once the dialog has
         * been collected, the task cancels itself.
         */
        private WeakReference<VideoCallReceiveDialog> dialogRef;

        CountdownTask(VideoCallReceiveDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            VideoCallReceiveDialog dialog = dialogRef.get();
            if (dialog == null) {
                cancel();
                return;
            }
            // Decremented on the Timer thread, while the text is built from it on the main thread.
            dialog.remainingSeconds--;

            AndroidSchedulers.mainThread().scheduleDirect(() -> updateWaiver(dialog));
        }

        private static void updateWaiver(VideoCallReceiveDialog dialog) {
            dialog.waiverText.setText(dialog.buildWaiverText());
            // Reaching zero, or going below it, ends the prompt through dismissIfPossible.
            if (dialog.remainingSeconds <= 0) {
                dialog.dismissIfPossible();
            }
        }
    }

    public interface CallReceiveListener {
        void onAcceptVideo();
        void onAcceptVoice();
        void onReject();
        void onDialogDismissed();
    }
}
