/*
 * Connects the name and content views of `LiveChatActionHolder` to the row layout by id, and
 * clears them again in `unbind`.
 */
package com.lorrenia.livelib.room.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.livelib.R;

public class LiveChatActionHolder_ViewBinding implements Unbinder {

    private LiveChatActionHolder target;

    /**
     * Both lookups throw if the id is missing or the view is not a `TextView`, which the holder's
     * constructor depends on, since it reads the content view's colors.
     */
    public LiveChatActionHolder_ViewBinding(LiveChatActionHolder target, View source) {
        this.target = target;

        target.tvUsername = Utils.findRequiredViewAsType(source, R.id.normal_chat_user_name, "field 'tvUsername'", TextView.class);
        target.tvActionContent = Utils.findRequiredViewAsType(source, R.id.live_chat_txv_content, "field 'tvActionContent'", TextView.class);
    }

    @Override
    public void unbind() {
        LiveChatActionHolder target = this.target;
        // `target` is nulled on the first call, so calling `unbind` twice throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvUsername = null;
        target.tvActionContent = null;
    }
}
