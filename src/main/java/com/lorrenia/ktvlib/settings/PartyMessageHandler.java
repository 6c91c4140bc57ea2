package com.lorrenia.ktvlib.settings;

import android.os.Message;
import android.text.TextUtils;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.data.KtvRoomState;

/**
 * The multi-voice room's answers to the room gateway's failures: a seat request that failed (fetching
 * the seats 720002, joining 720004, leaving 720006, removing a user 720008, changing seats 720010, turning
 * a seat's speaker on or off 720012) shows the server's text with its code; server and connection errors
 * and the server's clearing of the user are reported through the room's {@link PartyLogReporter}.
 */
public class PartyMessageHandler {

    private PartyLogReporter reporter;

    public PartyMessageHandler(KtvRoomState roomState) {
        reporter = new PartyLogReporter(roomState);
    }

    public void onEvent720002(Message msg) {
        showFailure(msg);
    }

    public void onEvent720004(Message msg) {
        showFailure(msg);
    }

    public void onEvent720006(Message msg) {
        showFailure(msg);
    }

    public void onEvent720008(Message msg) {
        showFailure(msg);
    }

    public void onEvent720010(Message msg) {
        showFailure(msg);
    }

    public void onEvent720012(Message msg) {
        showFailure(msg);
    }

    public void onServerError(String error) {
        if (reporter != null) {
            reporter.reportRoomError(error);
        }
    }

    public void onConnectError(int status, String error) {
        if (reporter != null) {
            reporter.reportDisconnect(status, error);
        }
    }

    public void onUserCleared(String reason) {
        if (reporter != null) {
            reporter.reportServerCleanUserError(reason);
        }
    }

    public void release() {
        reporter = null;
    }

    /** The failure's text (msg.obj) and code (msg.what); a failure without a text shows the unstable-network tip. */
    private void showFailure(Message msg) {
        if (msg == null) {
            return;
        }
        String text = msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)
                ? (String) msg.obj : ResourceUtils.getString(R.string.network_is_unstable_tip);
        ToastUtils.showToast(text + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + msg.what + ")");
    }
}
