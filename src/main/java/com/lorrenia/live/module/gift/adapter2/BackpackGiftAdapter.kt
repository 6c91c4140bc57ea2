/*
 * Builds and fills the cells of a backpack gift list. The create override inflates
 * room_baggage_item into a BackpackViewHolder, and the bind override fills that holder from the
 * gift in a BackpackGiftModel. Binding chooses one of three row layouts by gift kind: backpack
 * prop, debris, or a plain gift with starlight. It also shows an expiry countdown through
 * formatRemainingTime and passes taps to listener. The time constants are in milliseconds, and
 * only the countdown code reads them.
 */
package com.lorrenia.live.module.gift.adapter2

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.live.R
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.listener.GiftClickListener
import com.lorrenia.live.module.gift.model.BaseGiftComponentModel
import com.lorrenia.live.module.gift.view.select.GiftIconView

class BackpackGiftAdapter : d<BackpackGiftAdapter.BackpackViewHolder, BackpackGiftAdapter.BackpackGiftModel>() {

    /**
     * This is 30 × dayMillis (30 × 86,400,000). It is compared against remaining_time after that
     * value is converted from seconds.
     */
    private val monthMillis = 2592000000
    private val dayMillis = 86400000L
    private val minuteMillis = 60L * 1000L
    private val hourMillis = 60L * minuteMillis

    /**
     * The owner assigns this. While it is null, taps on cells do nothing.
     */
    var listener: GiftClickListener? = null

    override fun a(viewHolder: BackpackViewHolder, model: BackpackGiftModel) {
        val gift = model.gift
        // The countdown is only shown when less than about 30 days remain
        if(gift.remaining_time * 1000 > monthMillis){
            viewHolder.countDownTime.visibility = View.GONE
        } else {
            viewHolder.countDownTime.visibility = View.VISIBLE
            viewHolder.countDownTime.text = formatRemainingTime(gift.remaining_time)
        }

        if (gift.isDesbrisGift()) {
            // Debris gifts show the owned count over the merge count, for example "3/10" inserted
            // into stgift_own_gift_number.
            viewHolder.ownNum.text = ResourceUtils.getString(R.string.stgift_own_gift_number, "${gift.gift_num}/${gift.getDebrisMergeNumber()}")
        } else {
            viewHolder.ownNum.text = ResourceUtils.getString(R.string.stgift_own_gift_number, gift.gift_num)
        }
        // The three kinds exclude each other. Backpack is tested before debris, so a gift that
        // matches both gets the backpack layout.
        if(gift.isBackPack()){
            viewHolder.giftStarLay.visibility = View.VISIBLE
            viewHolder.useTime.visibility = View.GONE
            val formatBean = gift.getPropsFormat()
            if (formatBean != null) {
                val cardExp = gift.isKtvRoomExpCard()
                if (cardExp) {
                    viewHolder.starTv.text = Html.fromHtml(ResourceUtils.getString(R.string.stgift_exp_card_value, formatBean.getValue_exp().toString()+""))
                } else {
                    // value_time is divided by 24 and shown with a "d" suffix, so 72 becomes "3d".
                    viewHolder.starTv.text = String.format("%dd", formatBean.getValue_time() / 24)
                }
            }
        } else if (gift.isDesbrisGift()) {
            // INVISIBLE hides the star row but keeps its space, unlike GONE.
            viewHolder.giftStarLay.visibility = View.INVISIBLE
        } else {
            viewHolder.giftStarLay.visibility = View.VISIBLE
            viewHolder.useTime.visibility = View.VISIBLE
            viewHolder.useTime.text = String.format("+%d", gift.starlight)
            // Only counts above 1 use the plural string. Counts of 0 and 1 use the singular.
            if(gift.starlight > 1){
                viewHolder.starTv.text = String.format("%s", ResourceUtils.getString(R.string.stgift_stars))
            } else {
                viewHolder.starTv.text = String.format("%s", ResourceUtils.getString(R.string.stgift_star))
            }
        }

        // The selection state goes to the icon view as well as to the overlay below.
        viewHolder.gift.setIconUrl(gift.getIconUrl(), model.isSelected)

        if (model.isSelected) {
            viewHolder.iconSelected.visibility = View.VISIBLE
        } else {
            viewHolder.iconSelected.visibility = View.INVISIBLE
        }
        viewHolder.itemView.setOnClickListener {
            // The listener fires only for cells that are not selected. The position is read when
            // the tap happens, not captured at bind time.
            if (!model.isSelected) listener?.onGiftSelected(gift, viewHolder.adapterPosition)
        }
    }

    override fun a(viewGroup: ViewGroup): BackpackViewHolder {
        // attachToRoot is false, so the RecyclerView attaches the view itself.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.room_baggage_item, viewGroup, false)
        return BackpackViewHolder(view)
    }

    class BackpackGiftModel(position: Int, gift: GiftInfoModel, selected: Boolean) : BaseGiftComponentModel(position, gift, selected)

    class BackpackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val countDownTime: TextView by bindView(R.id.stgift_count_down_tv)
        val starTv: TextView by bindView(R.id.txt_star)
        val gift: GiftIconView by bindView(R.id.img_gift_icon)
        val iconSelected: View by bindView(R.id.gift_selected)
        val ownNum: TextView by bindView(R.id.stgift_own_nub_tv)
        val giftStarLay: View by bindView(R.id.gift_star_lay)
        val useTime: TextView by bindView(R.id.stgift_use_time_tv)
    }

    /** 格式化过期时间 */
    private fun formatRemainingTime(remainingTime: Long): String {
        val remainingMillis = remainingTime * 1000
        return if (remainingMillis < minuteMillis) {
            " <1" + ResourceUtils.getString(R.string.gift_expired_time_m)
        } else if (remainingMillis < hourMillis) {
            val minute = Math.ceil(remainingMillis / minuteMillis.toDouble()).toInt()
            " $minute ${ResourceUtils.getString(R.string.gift_expired_time_m)}"
        } else if (remainingMillis <= dayMillis) {
            val hour = Math.ceil(remainingMillis / hourMillis.toDouble()).toInt()
            " $hour ${ResourceUtils.getString(R.string.gift_expired_time_h)}"
        } else if (remainingMillis > dayMillis) {
            val day = Math.ceil(remainingMillis / dayMillis.toDouble()).toInt()
            " $day ${ResourceUtils.getString(R.string.gift_expired_time_d)}"
        } else {
            ""
        }
    }
}
