/*
 * Connects the four views of `LiveChatActionGiftHolder` to the row layout by resource id and
 * clears them again. The constructor fills the holder's fields from the source view, and `unbind`
 * nulls them out; the two calls pair up once per holder.
 */
package com.lorrenia.livelib.room.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.livelib.R;

public class LiveChatActionGiftHolder_ViewBinding implements Unbinder {

    private LiveChatActionGiftHolder target;

    /**
     * Each lookup fails at once if the layout lacks the id or holds a view of another type, so a
     * layout change shows up on creation rather than on first bind.
     */
    public LiveChatActionGiftHolder_ViewBinding(LiveChatActionGiftHolder target, View source) {
        this.target = target;

        target.tvFromUsername = Utils.findRequiredViewAsType(source, R.id.normal_chat_user_name, "field 'tvFromUsername'", TextView.class);
        target.tvActionContent = Utils.findRequiredViewAsType(source, R.id.live_chat_txv_content, "field 'tvActionContent'", TextView.class);
        target.ivGiftIcon = Utils.findRequiredViewAsType(source, R.id.action_gift_icon, "field 'ivGiftIcon'", ImageView.class);
        target.tvGiftCount = Utils.findRequiredViewAsType(source, R.id.tv_gift_count, "field 'tvGiftCount'", TextView.class);
    }

    @Override
    public void unbind() {
        LiveChatActionGiftHolder target = this.target;
        // A second `unbind` throws, because `target` is nulled on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvFromUsername = null;
        target.tvActionContent = null;
        target.ivGiftIcon = null;
        target.tvGiftCount = null;
    }
}
