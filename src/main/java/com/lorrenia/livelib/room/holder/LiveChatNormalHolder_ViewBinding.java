/*
 * Connects the six views of `LiveChatNormalHolder` to the row layout by id, checking the type of
 * each, and clears them all in `unbind`. The holder reads these fields in `bind` and in the bubble
 * callback, so they must be set before the first bind and are null after `unbind`.
 */
package com.lorrenia.livelib.room.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.livelib.R;
import com.lorrenia.quasato.general.view.taillight.TailLightView;

public class LiveChatNormalHolder_ViewBinding implements Unbinder {

    private LiveChatNormalHolder target;

    /**
     * Each lookup throws at once if the id is missing or the view has the wrong type, for example
     * if `normal_chat_user_name` is not a `LinearGradientTextView`.
     */
    public LiveChatNormalHolder_ViewBinding(LiveChatNormalHolder target, View source) {
        this.target = target;

        target.tvComment = Utils.findRequiredViewAsType(source, R.id.live_chat_txv_content, "field 'tvComment'", TextView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.normal_chat_user_avatar, "field 'ivAvatar'", BadgeAvatarView.class);
        target.tvUsername = Utils.findRequiredViewAsType(source, R.id.normal_chat_user_name, "field 'tvUsername'", LinearGradientTextView.class);
        // The root is looked up without a type check, since the holder treats it only as a plain
        // `View` for its tag and long press.
        target.rootView = Utils.findRequiredView(source, R.id.live_room_chat_lyt_item, "field 'rootView'");
        target.tailLightView = Utils.findRequiredViewAsType(source, R.id.live_tail_light_view, "field 'tailLightView'", TailLightView.class);
        target.tvGuardianComment = Utils.findRequiredViewAsType(source, R.id.live_chat_guardian_txv_content, "field 'tvGuardianComment'", TextView.class);
    }

    @Override
    public void unbind() {
        LiveChatNormalHolder target = this.target;
        // `target` is nulled on the first call, so calling `unbind` twice throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The holder reference is dropped before its fields, so the state check above holds even
        // if clearing a field fails.
        this.target = null;

        target.tvComment = null;
        target.ivAvatar = null;
        target.tvUsername = null;
        target.rootView = null;
        target.tailLightView = null;
        target.tvGuardianComment = null;
    }
}
