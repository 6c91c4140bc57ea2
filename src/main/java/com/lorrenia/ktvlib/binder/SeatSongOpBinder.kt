/*
 * Renders a chat line for a seat song operation: the singer's name as a clickable user span, an
 * action phrase chosen from the bean's op code, and the quoted song name. bindItem builds the text
 * with a SpannableStringBuilder, picks the span type from the fragment's concrete class, and
 * stores the resolved UserInfo in the text view's tag. The binder itself is the long-click
 * listener for every row, and onLongClick reads that tag back to post a MentionEvent.
 */
package com.lorrenia.ktvlib.binder

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.MultiVoiceBottomFragment
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.ktvlib.helper.FragmentManagerUserSpan
import com.lorrenia.ktvlib.helper.FragmentUserSpan
import com.lorrenia.ktvlib.helper.KtvRoomHelper
import com.lorrenia.quasato.general.span.UserSpan
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.online.bean.MessageSeatSongOpBean
import com.lorrenia.quasato.online.event.MentionEvent
import com.lorrenia.quasato.online.party.LinkTouchHandler
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

class SeatSongOpBinder(private val partyBaseFragment: PartyFragment2) :
    ItemViewBinder<MessageSeatSongOpBean, SeatSongOpBinder.SeatSongOpViewHolder>(),
    View.OnLongClickListener {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): SeatSongOpViewHolder {
        val item = inflater.inflate(R.layout.item_seat_song_op, parent, false)
        val holder = SeatSongOpViewHolder(item)
        // LinkTouchHandler as movement method lets touches reach the user span.
        holder.tvText.movementMethod = LinkTouchHandler.getInstance()
        return holder
    }

    override fun bindItem(holder: SeatSongOpViewHolder, item: MessageSeatSongOpBean) {
        val seatSongItem = item.seatSongItem
        if (seatSongItem == null) {
            holder.itemView.visibility = View.GONE
            return
        }
        holder.itemView.visibility = View.VISIBLE

        val userInfo = SmGatewayManager.getInstance()
            .getUserInfo(seatSongItem.userId, seatSongItem.userName)
        val ssb = SpannableStringBuilder()

        // A MultiVoiceBottomFragment gets a FragmentUserSpan bound to the fragment. Any other
        // PartyFragment2 gets a FragmentManagerUserSpan built from its child fragment manager and
        // advanceListener.
        val clickSpan: UserSpan = partyBaseFragment.let {
            if (it is MultiVoiceBottomFragment) {
                return@let FragmentUserSpan(it, userInfo)
            } else {
                return@let FragmentManagerUserSpan(
                    it.childFragmentManager,
                    partyBaseFragment.advanceListener,
                    userInfo
                )
            }
        }

        // The builder is still empty here, so the span runs from 0 to the name's length, e.g.
        // "Ann" gives 0..3. INCLUSIVE_EXCLUSIVE keeps text appended afterwards out of the span.
        val length = seatSongItem.userName?.length ?: 0
        ssb.append(seatSongItem.userName)
        ssb.setSpan(
            clickSpan,
            ssb.length - length, length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ssb.append(" ")
        // Op codes without a phrase give an empty string, leaving the name followed by two spaces
        // and the quoted song.
        ssb.append(buildOpText(item))
        ssb.append(" \"")
        ssb.append(seatSongItem.songName)
        ssb.append("\"")
        holder.tvText.text = ssb
        // The tag carries UserInfo to onLongClick, which is shared by all rows and learns the user
        // only from the clicked view.
        holder.tvText.tag = userInfo
        holder.tvText.setOnLongClickListener(this)

    }

    private fun buildOpText(bean: MessageSeatSongOpBean): String {
        // Only op values 6, 3 and 5 map to phrases; every other value yields an empty string.
        return when (bean.op) {
            6 -> {
                ResourceUtils.getString(R.string.party_room_give_up_sing)
            }
            3 -> {
                ResourceUtils.getString(R.string.party_room_play_queued_up)
            }
            5 -> {
                ResourceUtils.getString(R.string.party_room_singing_finish)
            }
            else -> {
                ""
            }
        }
    }

    class SeatSongOpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText: TextView by bindView(R.id.tv_name)
        private val vAvatar: CircleImageView by bindView(R.id.civ_avatar)

    }

    override fun onLongClick(v: View?): Boolean {
        if (v == null) return false
        try {
            // The as? cast yields null for a missing or foreign tag, and then nothing is posted.
            val userInfo = let {
                v.getTag() as? UserInfo
            }
            userInfo?.let {
                // The mention is posted only when checkLoginThen returns false.
                if (!KtvRoomHelper.checkLoginThen(v.context)) {
                    RxBus.getInstance().post(MentionEvent(it.uid, it.nickName))
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns true for any non-null view, consuming the long press even when nothing was
        // posted or an exception was caught.
        return true
    }
}
