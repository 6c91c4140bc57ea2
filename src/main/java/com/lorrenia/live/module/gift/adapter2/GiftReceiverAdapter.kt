/*
 * Shows possible gift receivers as avatars with a seat label and lets the user toggle each one.
 * Binding styles the border and label from the item's selected flag and loads the avatar with a
 * placeholder. A tap flips that flag in the held model, restyles the label and border at once
 * without a rebind, and then reports the user to the listener. Selecting and deselecting taps are
 * reported the same way, without the new state.
 */
package com.lorrenia.live.module.gift.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.R
import com.lorrenia.live.model.GiftUserInfo
import com.lorrenia.quasato.user.model.BaseUserModel

class GiftReceiverAdapter(val listener: ReceiverSelectListener?) : d_2<GiftReceiverAdapter.ReceiverViewHolder, GiftReceiverAdapter.ReceiverItemModel>() {

    override fun a(viewHolder: ReceiverViewHolder, model: ReceiverItemModel) {
        applyBorder(viewHolder.avatar, model.selected)
        val seatIndex = model.user.seatIndex
        viewHolder.label.run {
            // Seat 0 is labeled as host, and any other seat shows its number: seat 3 gives "No.3".
            if (seatIndex == 0) {
                text = ResourceUtils.getString(R.string.gift_user_host)
            } else {
                text = "No.$seatIndex"
            }
            isSelected = model.selected
        }

        ImageLoader2.with(viewHolder.itemView.context).load(model.user.user.avatar)
            .placeholder(R.drawable.singer_place_holder)
            .into(viewHolder.avatar as ImageView)

        // Changes the model the list holds, so a later rebind shows the same state; the listener
        // gets the inner user model, not this wrapper.
        viewHolder.itemView.setOnClickListener {
            model.selected = !model.selected
            viewHolder.label.isSelected = model.selected
            applyBorder(viewHolder.avatar, model.selected)
            listener?.onUserSelected(model.user.user)
        }
    }

    /**
     * Selected avatars get one border color and unselected ones the other; a null view is skipped.
     */
    private fun applyBorder(view: CircleImageView?, selected: Boolean) {
        if (selected) {
            view?.setBorderColor(ResourceUtils.getColor(R.color.c_FF8153E7))
        } else {
            view?.setBorderColor(ResourceUtils.getColor(R.color.c_white_10))
        }
    }

    override fun a(parent: ViewGroup): ReceiverViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.layout_gift_receiver_list, parent, false)
        return ReceiverViewHolder(root)
    }

    class ReceiverItemModel(giftUser: GiftUserInfo,
        selected: Boolean) {
        @JvmField
        var user: GiftUserInfo = giftUser

        @JvmField
        var selected: Boolean = selected
    }

    class ReceiverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: CircleImageView = itemView.findViewById(R.id.gift_user_avatar)
        val label: TextView = itemView.findViewById(R.id.gift_user_label)
    }

    interface ReceiverSelectListener {
        fun onUserSelected(user: BaseUserModel)
    }
}
