/*
 * Connects the message and action views of `LiveChatGuideHolder` to the row layout by id, and
 * clears them again in `unbind`.
 */
package com.lorrenia.livelib.room.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.livelib.R;

public class LiveChatGuideHolder_ViewBinding implements Unbinder {

    private LiveChatGuideHolder target;

    /**
     * Both lookups throw if the layout lacks the id or the view is not a `TextView`.
     */
    public LiveChatGuideHolder_ViewBinding(LiveChatGuideHolder target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, R.id.live_chat_txv_content, "field 'textView'", TextView.class);
        target.tvGuide = Utils.findRequiredViewAsType(source, R.id.live_chat_guide_action, "field 'tvGuide'", TextView.class);
    }

    @Override
    public void unbind() {
        LiveChatGuideHolder target = this.target;
        // `target` is nulled on the first call, so calling `unbind` twice throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textView = null;
        target.tvGuide = null;
    }
}
