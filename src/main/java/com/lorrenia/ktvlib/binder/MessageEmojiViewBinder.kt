package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.online.bean.EmojiMessageBean

/**
 * A room chat's line: a member sent an emoji from their seat.
 */
class MessageEmojiViewBinder(context: Context, fragment: PartyFragment2) :
    MessageUserLineViewBinder<EmojiMessageBean>(context, fragment, R.string.party_room_play_emoji)
