/*
 * Renders a chat row announcing that a seat song was removed. onCreateViewHolder inflates the row
 * and sets LinkTouchHandler as the text view's movement method once. bindItem then either
 * collapses the row or fills it with a fixed string resource. Only the presence of seatSongItem is
 * checked, and none of the bean's contents reach the view.
 */
package com.lorrenia.ktvlib.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.online.bean.MessageMultiVoiceDeleteSongBean
import com.lorrenia.quasato.online.party.LinkTouchHandler

class DeleteSongBinder(private val partyBaseFragment: PartyFragment2) :
    ItemViewBinder<MessageMultiVoiceDeleteSongBean, DeleteSongBinder.DeleteSongViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): DeleteSongViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        val item = inflater.inflate(R.layout.item_multi_voice_delete_song, parent, false)
        val holder = DeleteSongViewHolder(item)
        holder.tvText.movementMethod = LinkTouchHandler.getInstance()
        return holder
    }

    override fun bindItem(holder: DeleteSongViewHolder, item: MessageMultiVoiceDeleteSongBean) {
        // A null seatSongItem collapses the row with GONE so it takes no space. VISIBLE is
        // restored below because a recycled holder may have been hidden by an earlier item.
        if (item.seatSongItem == null) {
            holder.itemView.visibility = View.GONE
            return
        }
        holder.itemView.visibility = View.VISIBLE
        holder.tvText.text =
            ResourceUtils.getString(R.string.ktv_multi_voice_seat_song_deleted)
    }

    class DeleteSongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText: TextView by bindView(R.id.tv_name)
        private val vAvatar: CircleImageView by bindView(R.id.civ_avatar)

    }
}
