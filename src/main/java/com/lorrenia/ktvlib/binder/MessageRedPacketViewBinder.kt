package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean

/**
 * A room chat's line: a member sent a red packet to the room ([roomType] the room's kind, as the
 * red packet's requests name it).
 */
class MessageRedPacketViewBinder(context: Context, fragment: PartyFragment2, roomType: Int) :
    MessageUserLineViewBinder<RedEnvelopeMsgBean>(context, fragment, R.string.party_room_play_red_packet)
