package com.lorrenia.ktvlib.binder

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.ktvlib.helper.KtvRoomHelper
import com.lorrenia.quasato.online.party.LinkTouchHandler
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.MessageChorusUpQueueBean
import org.jetbrains.anko.append

/**
 * A line of a room's chat: a member queued a song to sing as a duet (the member's name links to the member's card).
 */
class MessageChorusUpQueueViewBinder(private val context: Context, private val fragment: PartyFragment2) :
    ItemViewBinder<MessageChorusUpQueueBean, MessageChorusUpQueueViewBinder.LineHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LineHolder {
        val holder = LineHolder(inflater.inflate(R.layout.ktv_item_comment_queuq_down_normal, parent, false))
        holder.name.movementMethod = LinkTouchHandler.getInstance()
        return holder
    }

    override fun bindItem(holder: LineHolder, item: MessageChorusUpQueueBean) {
        val user = item.userBean
        if (user == null || !fragment.isAdded) {
            holder.itemView.visibility = View.GONE
            return
        }
        val text = SpannableStringBuilder()
        text.append(user.nickName + "  ", KtvRoomHelper.createUserSpan(fragment, user))
        text.append(" " + ResourceUtils.getString(R.string.party_room_play_queued_up_chorus))
        holder.name.text = text
        holder.itemView.visibility = View.VISIBLE
    }

    class LineHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
    }
}
