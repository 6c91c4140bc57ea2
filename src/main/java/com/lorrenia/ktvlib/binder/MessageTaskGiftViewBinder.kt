package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.online.bean.RoomTaskCommMessageBean

/**
 * A room chat's line: a member's gift counted towards the room's task.
 */
class MessageTaskGiftViewBinder(context: Context, fragment: PartyFragment2) :
    MessageUserLineViewBinder<RoomTaskCommMessageBean>(context, fragment, R.string.party_room_play_task_gift)
