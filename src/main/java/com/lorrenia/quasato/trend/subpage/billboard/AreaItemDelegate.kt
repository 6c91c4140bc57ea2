/*
 * Binds a BillboardItemModel into a ranked billboard row inflated from item_trend_billboard_area.
 * On each bind it logs a show event once per model, guarded by the model's exposed flag. It then
 * loads the song cover, fills the text fields and picks a rank badge from the adapter position:
 * positions 1 to 3 get a medal image and later positions get a "NO.n" label. A click logs the tap
 * and forwards the tweet and position to the supplied TweetClickListener.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.quavarex.lego.ItemDelegate
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.util.NumberFormatter

class AreaItemDelegate(
    val page: String,
    val source: String,
    val tweetClickListener: TweetClickListener)
    : ItemDelegate<BillboardItemModel, BillboardViewHolder>() {
    private val spacing = ResourceUtils.dpToPx(4)

    override fun a(parent: ViewGroup): BillboardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_trend_billboard_area, parent, false)
        return BillboardViewHolder(view)
    }

    override fun a(holder: BillboardViewHolder, model: BillboardItemModel) {
        // Checking exposed before logging means rebinding the same model after scrolling does not
        // log another show, while a fresh model object built from new data starts at false and
        // logs again.
        if (!model.exposed) {
            TweetTrendLogHelper.logShow(page, source, model.tweetBean, holder.adapterPosition, null)
            model.exposed = true
        }

        ImageLoader2.with(holder.itemView.context)
            .load(model.songCover)
            .centerCrop()
            .placeholder(R.drawable.trend_song_cover_place_holder)
            .into(holder.ivImg)
        holder.tvPlayTimes.text = model.playText
        holder.tvTitle.text = model.title
        holder.tvName.text = model.userName
        // Both badge views are hidden first because the holder may be recycled from another rank;
        // the when below then reveals exactly one of them.
        holder.ivNO.visibility = View.GONE
        holder.tvNO.visibility = View.GONE
        holder.tvScore.text = NumberFormatter.formatGrade(model.grade)
        // The score view is hidden when formatGrade yields empty text, so items without a usable
        // grade leave no blank gap.
        if (holder.tvScore.text.isEmpty()) {
            holder.tvScore.visibility = View.GONE
        } else {
            holder.tvScore.visibility = View.VISIBLE
        }

        // The rank is adapter position minus one, so position 1 gets the first medal and position
        // 5 falls into else and reads "NO.5".
        when (holder.adapterPosition - 1) {
            0 -> {
                holder.ivNO.visibility = View.VISIBLE
                holder.ivNO.setImageResource(R.drawable.trend_hot_no1)

            }
            1 -> {
                holder.ivNO.visibility = View.VISIBLE
                holder.ivNO.setImageResource(R.drawable.trend_hot_no2)
            }
            2 -> {
                holder.ivNO.visibility = View.VISIBLE
                holder.ivNO.setImageResource(R.drawable.trend_hot_no3)
            }
            else -> {
                holder.tvNO.visibility = View.VISIBLE
                holder.tvNO.text = "NO." + holder.adapterPosition
            }
        }

        // The listener is set again on every bind so it captures the current model, and
        // holder.adapterPosition is read at tap time rather than bind time.
        holder.itemView.setOnClickListener {
            TweetTrendLogHelper.logClick(page, source, model.tweetBean, holder.adapterPosition, null)
            tweetClickListener.onTweetClicked(model.tweetBean, holder.adapterPosition)
        }
        if (!model.exposed) {
            model.exposed = true
        }
    }
}
