/*
 * Renders each gift cell of a picker list: one override inflates the cell layout into a
 * GiftViewHolder, and the other binds a GiftItemModel to that holder. Binding picks one of three
 * price presentations: lucky coins, a free gift with the owned count, or a priced gift in silver
 * or gold. It starts a delayed marquee on the selected cell's name, then has the holder refresh
 * its badge and crossed-out old price from the gift stored with setGift. Taps on an unselected
 * cell go to the listener with the adapter position, and the listener decides what becomes
 * selected.
 */
package com.lorrenia.live.module.gift.adapter2

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.live.R
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.listener.GiftClickListener
import com.lorrenia.live.module.gift.model.BaseGiftComponentModel
import com.lorrenia.live.module.gift.view.select.GiftIconView

import java.text.DecimalFormat

class GiftItemAdapter() : d_2<GiftItemAdapter.GiftViewHolder, GiftItemAdapter.GiftItemModel>() {

    /**
     * Receives selection requests from cell taps; while it is null, taps do nothing.
     */
    var listener: GiftClickListener? = null

    override fun a(viewHolder: GiftViewHolder, model: GiftItemModel) {
        val gift = model.gift
        // Must run before updateBadge and updateOldPrice below, which read this stored gift; with
        // no gift stored, updateBadge returns early and updateOldPrice hides the old price.
        viewHolder.setGift(gift)
        viewHolder.giftExperience.text = "+" + gift.starlight
        val isLuckyCoin = gift.isLuckyCoins
        // Lucky coins show a fixed drawable and label in place of a price; INVISIBLE rather than
        // GONE keeps the price row's space in the layout.
        if (isLuckyCoin) {
            viewHolder.giftGoldLL.visibility = View.INVISIBLE
            viewHolder.giftExperience.visibility = View.GONE
            viewHolder.giftIcon.setIconDrawable(ResourceUtils.getDrawable(R.drawable.icon_rp_enter), model.isSelected)
            viewHolder.txtStar.text = ResourceUtils.getString(R.string.stgift_lucky_coins)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            viewHolder.txtStar.layoutParams = params
        } else if (gift.isFreeGift) {
            viewHolder.giftGoldLL.visibility = View.VISIBLE
            viewHolder.giftExperience.visibility = View.VISIBLE
            viewHolder.giftGoldIcon.visibility = View.GONE
            viewHolder.balance.text = ResourceUtils.getString(R.string.stgift_own_gift_number, gift.gift_num)
            viewHolder.balance.setTextColor(ResourceUtils.getColor(R.color.gift_picker_text_color))
        } else {
            viewHolder.giftGoldLL.visibility = View.VISIBLE
            viewHolder.giftExperience.visibility = View.VISIBLE
            val icon: Int
            val color: Int
            // Silver gifts get the silver icon and color; every other priced gift uses the gold
            // icon and the standard picker text color.
            if (gift.isSilverGift) {
                icon = R.drawable.icon_silver_money
                color = R.color.gift_sliver_money_color
            } else {
                icon = R.drawable.send_gold_icon
                color = R.color.gift_picker_text_color
            }
            viewHolder.giftGoldIcon.visibility = View.VISIBLE
            viewHolder.giftGoldIcon.setImageResource(icon)
            viewHolder.balance.setTextColor(ResourceUtils.getColor(color))
            viewHolder.balance.text = gift.giftPrice.toString()
        }

        //先判断Name是否显示，显示了再决定要scroll
        viewHolder.giftName.removeCallbacks(viewHolder.pendingMarquee)
        // A null or empty name clears and hides the name view and turns off horizontal scrolling;
        // a real name is shown and scrolls only in the selected cell.
        val name: String? = gift.giftName
        if (!TextUtils.isEmpty(name)) {
            val textView = viewHolder.giftName
            textView.text = name
            textView.setHorizontallyScrolling(true)
            textView.visibility = View.VISIBLE
            if (model.isSelected) {
                // Schedules the marquee only when it is not already set, so rebinding a selected
                // cell doesn't restart it; the start is deferred by 200 ms, and a TextView marquee
                // scrolls only while the view is selected.
                if (textView.ellipsize != TextUtils.TruncateAt.MARQUEE) {
                val task = object : Runnable {

                    override fun run() {
                        textView.marqueeRepeatLimit = -1 //总是marquee
                        textView.isSelected = true
                        textView.ellipsize = TextUtils.TruncateAt.MARQUEE
                    }
                }
                // Stored so the next bind of this holder can cancel it with removeCallbacks before
                // it runs.
                viewHolder.pendingMarquee = task
                textView.postDelayed(task, 200)
                }
            } else {
                // Unselected cells drop selection so any running marquee stops, and fall back to
                // an ellipsis at the end.
                textView.isSelected = false
                textView.ellipsize = TextUtils.TruncateAt.END
            }
        } else {
            viewHolder.giftName.text = ""
            viewHolder.giftName.setHorizontallyScrolling(false)
            viewHolder.giftName.visibility = View.GONE
        }

        viewHolder.updateBadge()
        viewHolder.updateOldPrice()
        // Lucky coins already set their label and icon above, so the star text and URL icon are
        // applied only to other gifts; only a starlight above 1 uses the plural string, so 0 and 1
        // both get the singular.
        if (!isLuckyCoin) {
            if (gift.starlight > 1) {
                viewHolder.txtStar.text = ResourceUtils.getString(R.string.stgift_stars)
            } else {
                viewHolder.txtStar.text = ResourceUtils.getString(R.string.stgift_star)
            }
            viewHolder.giftIcon.setIconUrl(gift.iconUrl, model.isSelected)
        }

        if (model.isSelected) {
            viewHolder.iconSelected.visibility = View.VISIBLE
        } else {
            viewHolder.iconSelected.visibility = View.INVISIBLE
        }


        // The click handler is replaced on every bind and captures this model; tapping an already
        // selected cell does nothing, and adapterPosition is read at tap time, so it reflects the
        // cell's current position.
        viewHolder.itemView.setOnClickListener {
            if (!model.isSelected) {
                listener?.onGiftSelected(gift, viewHolder.adapterPosition)
            }
        }
    }

    /**
     * Inflates room_gift_item without attaching it, using the parent only to build its layout
     * params.
     */
    override fun a(parent: ViewGroup): GiftViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.room_gift_item, parent, false)
        return GiftViewHolder(root)
    }

    /**
     * Holds one cell's views, looked up by id through bindView, plus the last gift set and the
     * pending marquee runnable.
     */
    class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var gift: GiftInfoModel? = null

        var pendingMarquee: Runnable? = null

        val giftExperience: TextView by bindView(R.id.gift_experience)
        val balance: TextView by bindView(R.id.gift_balance)
        val giftIcon: GiftIconView by bindView(R.id.img_gift_icon)
        val giftGoldLL: LinearLayout by bindView(R.id.gift_item_gold_ll)
        val giftGoldIcon: ImageView by bindView(R.id.gift_item_gold_icon)
        val txtStar: TextView by bindView(R.id.txt_star)
        val giftOldPriceLay: FrameLayout by bindView(R.id.gift_old_lay)
        val giftOldPriceTxt: TextView by bindView(R.id.gift_old_price)
        val labelIcon: TextView by bindView(R.id.icon_gift_flag_bg)
        val labelHead: TextView by bindView(R.id.icon_gift_flag_head)
        val labelLay: FrameLayout by bindView(R.id.icon_gift_flag_lay)

        val iconSelected: View by bindView(R.id.gift_selected)
        val giftName: TextView by bindView(R.id.gift_name)


        fun setGift(gift: GiftInfoModel?) {
            this.gift = gift
        }

        /**
         * Created on first use by getRebateFormat and reused on later binds.
         */
        private var rebateFormat: DecimalFormat? = null

        /**
         * Resets the label to its default look (head hidden, white text, 5dp padding and start
         * margin, container shown) before choosing a tag, because a recycled holder may still
         * carry rebate styling. Free or owned gifts that are not lucky coins get the free tag and
         * stop there; otherwise giftType 1 means rebate, 2 VIP, 3 hot, and any other value hides
         * the container.
         */
        fun updateBadge() {
            val gift = gift ?: return
            labelHead?.visibility = View.INVISIBLE
            labelIcon?.setTextColor(ResourceUtils.getColor(R.color.white))
            labelIcon?.setPaddingRelative(DensityUtils.dpToPx(5f), 0, DensityUtils.dpToPx(5f), 0)
            setMarginStart(labelIcon, DensityUtils.dpToPx(5f))
            labelLay.visibility = View.VISIBLE
            if ((gift.isFreeGift || gift.gift_num > 0) && !gift.isLuckyCoins) {
                labelIcon?.setText(R.string.stgift_free)
                labelIcon?.visibility = View.VISIBLE
                labelIcon?.background = ResourceUtils.getDrawable(R.drawable.gift_free_flag)
                labelLay.visibility = View.VISIBLE
                return
            }

            when (gift.giftType) {
                1 -> {

                    // The rebate tag uses a wider margin and padding, black text and a head with
                    // the rebate as a whole percent: rebatePrice 20 and gold 100 give 20.0,
                    // formatted as "20" and shown as "20%".
                    if (!gift.isValidRebate) {
                        labelLay.visibility = View.INVISIBLE
                        return
                    }
                    setMarginStart(labelIcon, DensityUtils.dpToPx(12f))
                    labelIcon?.setPaddingRelative(DensityUtils.dpToPx(12f), 0, DensityUtils.dpToPx(5f), 0)
                    labelIcon?.setTextColor(ResourceUtils.getColor(R.color.black))
                    labelHead?.visibility = View.VISIBLE
                    labelIcon?.visibility = View.VISIBLE
                    labelHead?.text = String.format("%s%%", getRebateFormat()?.format((gift.rebatePrice * 1.0) / gift.gold * 100.0))
                    labelIcon?.text = ResourceUtils.getString(R.string.rebate_gift_suffix)
                    labelIcon?.background = ResourceUtils.getDrawable(R.drawable.gift_rebate_flag)
                }

                2 -> {
                    // VIP and hot tags show only label text on their own background; a gift that
                    // fails its validity check hides the container.
                    if (!gift.isValidVipGift) {
                        labelLay.visibility = View.INVISIBLE
                        return
                    }
                    labelIcon?.visibility = View.VISIBLE
                    labelIcon?.text = ResourceUtils.getString(R.string.user_text_vip)
                    labelIcon?.background = ResourceUtils.getDrawable(R.drawable.gift_vip_flag)
                }

                3 -> {
                    if (!gift.isValidSpreadGift) {
                        // an expired hot tag falls back to no tag
                        gift.giftType = 0
                        labelLay.visibility = View.INVISIBLE
                        return
                    }
                    labelIcon?.visibility = View.VISIBLE
                    labelIcon?.text = ResourceUtils.getString(R.string.gift_hot)
                    labelIcon?.background = ResourceUtils.getDrawable(R.drawable.gift_hot_flag)
                }

                else -> {
                    labelLay.visibility = View.INVISIBLE
                }
            }
        }

        /**
         * Shows the gift's gold as the old price only for a valid rebate; measure(0, 0) measures
         * the text with an unspecified size, and its measured width is copied to the wrapping
         * FrameLayout so the container fits the text.
         */
        fun updateOldPrice() {

            if (gift?.isValidRebate == true) {
                giftOldPriceTxt.text = gift!!.gold.toString()
                giftOldPriceTxt.measure(0, 0)
                var wrapParams = giftOldPriceLay.layoutParams
                wrapParams.width = giftOldPriceTxt.measuredWidth
                giftOldPriceLay.layoutParams = wrapParams
                giftOldPriceLay.visibility = View.VISIBLE
            } else {
                giftOldPriceLay.visibility = View.GONE
            }
        }

        /**
         * Changes only the start margin and reassigns the params so the view lays out again; the
         * view's params must be MarginLayoutParams, or the cast throws.
         */
        private fun setMarginStart(view: View?, margin: Int) {
            view?.let {
                (view.layoutParams as ViewGroup.MarginLayoutParams).run {
                    marginStart = margin
                    view.layoutParams = this
                }
            }
        }

        /**
         * Pattern "0" prints no fraction digits and rounds half-even, so 12.5 becomes "12" and
         * 13.5 becomes "14".
         */
        private fun getRebateFormat(): DecimalFormat? {
            if (rebateFormat == null) {
                rebateFormat = DecimalFormat("0")
            }
            return rebateFormat
        }

    }

    /**
     * Carries type, gift and selection into BaseGiftComponentModel; binding reads gift and
     * isSelected from it.
     */
    class GiftItemModel(type: Int, gift: GiftInfoModel, isSelected: Boolean) : BaseGiftComponentModel(type, gift, isSelected)
}
