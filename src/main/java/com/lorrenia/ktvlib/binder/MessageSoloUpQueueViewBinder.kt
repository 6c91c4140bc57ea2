package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.ktv.bean.MessageSoloUpQueueBean

/**
 * A line of a room's chat: a member queued a song to sing alone.
 */
class MessageSoloUpQueueViewBinder(context: Context, fragment: PartyFragment2) :
    MessageUserLineViewBinder<MessageSoloUpQueueBean>(context, fragment, R.string.party_room_play_queued_up)
