/*
 * Builds and fills the cells of a gift box list. The create override inflates room_gift_box_item
 * into a GiftBoxViewHolder. The bind override shows the gift's gold value and icon, turns the
 * selection overlay on or off, and passes taps on unselected cells to listener.
 */
package com.lorrenia.live.module.gift.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.live.R
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.listener.GiftClickListener
import com.lorrenia.live.module.gift.model.BaseGiftComponentModel
import com.lorrenia.live.module.gift.view.select.GiftIconView

class GiftBoxAdapter : d<GiftBoxAdapter.GiftBoxViewHolder, GiftBoxAdapter.GiftBoxGiftModel>() {

    var listener: GiftClickListener? = null

    override fun a(viewHolder: GiftBoxViewHolder, model: GiftBoxGiftModel) {
        val gift = model.gift
        // The gold value is shown as a plain number with no formatting.
        viewHolder.txvGold.text = gift.gold.toString()
        viewHolder.imgIcon.setIconUrl(gift.getIconUrl(), model.isSelected)

        if (model.isSelected) {
            viewHolder.iconSelected.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the overlay's space, so the cell size does not change.
            viewHolder.iconSelected.visibility = View.INVISIBLE
        }
        viewHolder.itemView.setOnClickListener {
            // Taps on the already selected cell are ignored. adapterPosition is read when the tap
            // happens.
            if (!model.isSelected) listener?.onGiftSelected(gift, viewHolder.adapterPosition)
        }
    }

    override fun a(viewGroup: ViewGroup): GiftBoxViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.room_gift_box_item, viewGroup, false)
        return GiftBoxViewHolder(view)
    }

    class GiftBoxGiftModel(position: Int, gift: GiftInfoModel, selected: Boolean) : BaseGiftComponentModel(position, gift, selected)

    class GiftBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txvGold: TextView by bindView(R.id.gift_gold)
        val imgIcon: GiftIconView by bindView(R.id.img_gift_icon)
        val iconSelected: View by bindView(R.id.gift_selected)
    }
}
