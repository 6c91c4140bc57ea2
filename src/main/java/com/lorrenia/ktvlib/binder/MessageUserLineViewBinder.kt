/*
 * Shared binder for chat lines about one member. Subclasses pass only their words as a string
 * resource. Each bind builds the member's nickname as a tappable span, followed by those words.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.ktvlib.helper.KtvRoomHelper
import com.lorrenia.quasato.online.party.LinkTouchHandler
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.online.bean.MessageBaseBean
import org.jetbrains.anko.append

/**
 * A line of a room's chat about one member: the member's name (linking to the member's card) and what the
 * member did ([text]). The join, leave, put-out, gave-up and queued lines are this binder with their words.
 */
open class MessageUserLineViewBinder<T : MessageBaseBean>(
    protected val context: Context,
    protected val fragment: PartyFragment2,
    @StringRes private val text: Int
) : ItemViewBinder<T, MessageUserLineViewBinder.LineHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LineHolder {
        val holder = LineHolder(inflater.inflate(R.layout.ktv_item_comment_queuq_down_normal, parent, false))
        // Lets the name span receive taps; it is set once when the holder is made, not on each
        // bind.
        holder.name.movementMethod = LinkTouchHandler.getInstance()
        return holder
    }

    override fun bindItem(holder: LineHolder, item: T) {
        val user = item.userBean
        // Without a user there is no name to show, and the span is built from the fragment only
        // while the fragment is added, so in either case the row is hidden.
        if (user == null || !fragment.isAdded) {
            holder.itemView.visibility = View.GONE
            return
        }
        val line = SpannableStringBuilder()
        // The span covers the name and its two trailing spaces; the words below add one more space
        // before them.
        line.append(user.nickName + "  ", KtvRoomHelper.createUserSpan(fragment, user))
        // The resource is read with no format arguments, so the words must be complete text on
        // their own.
        line.append(" " + ResourceUtils.getString(text))
        holder.name.text = line
        // Recycled holders may come from a hidden row, so visibility is set back on every shown
        // bind.
        holder.itemView.visibility = View.VISIBLE
    }

    class LineHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
    }
}
