/*
 * A dialog in which a viewer asks to join the host's call by video or voice, or closes without
 * asking. Each tap logs the choice. A video or voice choice is passed to the CallRequestListener,
 * and every tap then dismisses the dialog. Dismissal notifies the listener once and clears it.
 */
package com.lorrenia.livelib.room.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lorrenia.common.utils.Analytics;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.room.LiveWatchLogger;
import com.lorrenia.quasato.user.UserManager;

import java.util.HashMap;
import java.util.Map;

public class VideoCallRequestDialog extends ResizableDialog implements View.OnClickListener {

    private CallRequestListener listener;

    public VideoCallRequestDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void configureWindow(Window window) {

        ImageView closeView = window.findViewById(R.id.iv_close);
        View videocallView = window.findViewById(R.id.txt_video_call);
        View voicecallView = window.findViewById(R.id.txt_voice_call);

        closeView.setOnClickListener(this);
        videocallView.setOnClickListener(this);
        voicecallView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_room_dialog_videocall_request;
    }

    public void setListener(CallRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDialogDismissed();
        }
        // Cleared after the callback, so a repeated dismissal does not notify again.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            // Closing is logged even when no listener is set, unlike the video and voice choices,
            // which need one.
            reportRequestType(3);
        } else if (id == R.id.txt_video_call) {
            if (listener != null) {
                // Fires the Analytics event, notifies the listener and then sends the connect_type
                // log, in that order.
                Analytics.INSTANCE.logEvent("viewer", "videoCall_requestJoin_videoCall", new String[0]);
                listener.onVideoCall();
                reportRequestType(1);
            }
        } else if (id == R.id.txt_voice_call) {
            if (listener != null) {
                Analytics.INSTANCE.logEvent("viewer", "videoCall_requestJoin_voiceCall", new String[0]);
                listener.onVoiceCall();
                reportRequestType(2);
            }
        }
        // Every handled click ends with dismissal, whether or not a listener is set.
        this.dismiss();
    }

    private void reportRequestType(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", UserManager.INSTANCE.getUserId());
        // Types 1, 2 and 3 become the media_type values video, audio and none under the
        // connect_type event. Any other value sends only user_id.
        if (type == 1) {
            params.put("media_type", "video");
        } else if (type == 2) {
            params.put("media_type", "audio");
        } else if (type == 3) {
            params.put("media_type", "none");
        }
        LiveWatchLogger.INSTANCE.logEventWithParams("live_room", "connect_type", params);
    }

    public interface CallRequestListener {
        void onVideoCall();
        void onVoiceCall();
        void onDialogDismissed();
    }
}
