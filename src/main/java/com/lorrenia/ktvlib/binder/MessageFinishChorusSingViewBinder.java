package com.lorrenia.ktvlib.binder;

import android.content.Context;

import com.lorrenia.ktvlib.fragment.PartyFragment2;

/**
 * A line of a room's chat: a duet was sung to its end; shown as a finished song
 * ({@link com.lorrenia.quasato.ktv.bean.MessageChorusFinishSingBean} is a finished song's line).
 */
public class MessageFinishChorusSingViewBinder extends MessageFinishSingViewBinder {
    public MessageFinishChorusSingViewBinder(Context context, PartyFragment2 fragment) {
        super(context, fragment);
    }
}
