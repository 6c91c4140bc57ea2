/*
 * Connects the single text view of `LiveChatSystemMsgHolder` to the row layout by id, and clears
 * it again in `unbind`.
 */
package com.lorrenia.livelib.room.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.livelib.R;

public class LiveChatSystemMsgHolder_ViewBinding implements Unbinder {

    private LiveChatSystemMsgHolder target;

    /**
     * The lookup throws at once if `live_room_chat_sys_content` is missing or is not a `TextView`.
     */
    public LiveChatSystemMsgHolder_ViewBinding(LiveChatSystemMsgHolder target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, R.id.live_room_chat_sys_content, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        LiveChatSystemMsgHolder target = this.target;
        if (target == null) {
            // `target` is nulled on the first call, so calling `unbind` twice throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textView = null;
    }
}
