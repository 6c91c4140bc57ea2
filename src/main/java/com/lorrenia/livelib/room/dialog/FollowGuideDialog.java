/*
 * Shows a bottom-anchored mask dialog that invites the viewer to follow one user. configureWindow
 * binds the views, setUser fills in the nickname and avatar, and the follow button sends a follow
 * request, closes the dialog and logs an event with the playing song's id. A successful follow
 * posts LiveStatus(true, 3) on RxBus, and a failure shows a toast with the server message or a
 * fallback string.
 */
package com.lorrenia.livelib.room.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorrenia.framework.App;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.event.LiveStatus;
import com.lorrenia.livelib.room.LiveWatchLogger;
import com.lorrenia.quasato.online.effects.RoomSongManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.FollowResponseBean;

import java.util.HashMap;

public class FollowGuideDialog extends MaskDialog implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView followButton;
    private UserInfo user;
    private TextView nickText;

    public FollowGuideDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_dialog_follow_guide;
    }

    @Override
    public void configureWindow(Window window) {

        // These views exist only after configureWindow; setUser called before that stores the user
        // but shows nothing, and nothing applies it later.
        followButton = window.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        nickText = window.findViewById(R.id.txt_nick);
        avatarView = window.findViewById(R.id.iv_guard_avatar);
    }

    public void setUser(UserInfo user) {
        this.user = user;
        if (followButton != null) {
            nickText.setText(user.getShortNickName());
            // The image loads with the application context, and default_head serves as both
            // placeholder and error image.
            ImageLoader2.with(App.INSTANCE)
                    .load(user.profile_image)
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .circleCrop()
                    .dontAnimate()
                    .into(avatarView);
        }
    }

    @Override
    public void onClick(View v) {
        // The followButton check requires the window to be configured before a click starts a
        // follow.
        if (v.getId() == R.id.btn_follow && followButton != null) {
            // The request starts before the dialog closes; the subscription is not stored, so it
            // runs on after the dismiss.
            requestFollow();
            dismiss();

            HashMap map = new HashMap();
            // The song id is 0 when nothing is playing.
            map.put("song_id", RoomSongManager.INSTANCE.getPlayingSong() != null ? RoomSongManager.INSTANCE.getPlayingSong().id : 0);
            LiveWatchLogger.INSTANCE.logEventWithParams("live_room", "follow_guide", map);
        }
    }

    private void requestFollow() {
        ApiSubscriber<FollowResponseBean> subscriber = new ApiSubscriber<FollowResponseBean>() {
            @Override
            public void onData(FollowResponseBean followResponseBean) {
                RxBus.getInstance().post(new LiveStatus(true, 3));
            }

            @Override
            public void showError(int code, String message) {
                // An empty server message falls back to the follow_fail string.
                ToastUtilsKt.showToast(StringUtils.isEmpty(message) ? ResourceUtils.getString(R.string.follow_fail) : message);
            }

            @Override
            public void onFinish() {
            }

            // Network errors are ignored with no toast.
            @Override
            public void onNetworkError() {

            }
        };
        // user must be set before the click; its uid goes out as a string with the source tag
        // "live_follow_guide".
        UserManager.INSTANCE
                .followUser("live_follow_guide", String.valueOf(user.uid)).subscribe(subscriber);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
