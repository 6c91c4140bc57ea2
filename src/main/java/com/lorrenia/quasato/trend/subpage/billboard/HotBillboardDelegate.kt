/*
 * Binds a BillboardItemModel into a card from item_trend_billboard_hot, optionally laid out in a
 * staggered grid. Each bind logs one show event per model with the current area, sizes the cover
 * for the grid, loads the avatar and cover, and sets the name, title and like state. It then
 * chooses a medal or a "NO.n" rank label. Card clicks log the tap and pass the tweet and position
 * to the supplied listener; the area lambda is called at log time, so it reflects whatever the
 * host returns then.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.quavarex.lego.ItemDelegate
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.asInstanceOf
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.utils.MediaTypeUtils

class HotBillboardDelegate(
    val page: String, val source: String,
    private val billboartItemClickListener: TweetClickListener,
    private val area: () -> String,
    private val isStaggered: Boolean)
    : ItemDelegate<BillboardItemModel, HotItemViewHolder>() {

    override fun a(parent: ViewGroup): HotItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_trend_billboard_hot, parent, false)
        return HotItemViewHolder(view)
    }

    override fun a(holder: HotItemViewHolder, model: BillboardItemModel) {
        if (!model.exposed) {
            TweetTrendLogHelper.logShow(page, source, model.tweetBean, holder.adapterPosition, area())
            model.exposed = true
        }
        // When staggered, position 1 spans both columns with a fixed 163dp cover, and every other
        // position takes one column whose cover height depends on media type. Both isFullSpan and
        // the height are written on every bind because recycled holders keep the previous values.
        if (isStaggered) {
            (holder.itemView.layoutParams.asInstanceOf(StaggeredGridLayoutManager.LayoutParams::class.java))
                ?.apply {
                    isFullSpan = holder.adapterPosition == 1
                }
            if (holder.adapterPosition == 1) {
                holder.ivImg.layoutParams.height = ResourceUtils.dpToPx(163)
            } else {
                if (MediaTypeUtils.isVideo(model.mediaType)) {

                    // A missing width or height falls back to 1 and a zero height becomes 1, so
                    // the ratio below never divides by zero; a video with no size data gets ratio
                    // 1.0 and the plain column height.
                    val modelWidth = (model.width ?: 1);
                    var modelHeight = (model.height ?: 1)
                    // For example, a 720x1280 video gives 0.5625, below the threshold, so if the
                    // column comes to 504px the cover becomes 504*7/5 = 705px after integer
                    // division; a 1080x1080 video gives 1.0 and stays at 504px.
                    if (modelHeight == 0) modelHeight = 1;

                    // covers wider than 19:32 keep the column width as height, taller ones get 7/5 of it
                    if (modelWidth.toFloat() / modelHeight > 0.59375f) holder.ivImg.layoutParams.height =
                        ScreenUtils.getScreenWidth() / 2 - ResourceUtils.dpToPx(12)
                    else holder.ivImg.layoutParams.height =
                        (ScreenUtils.getScreenWidth() / 2 - ResourceUtils.dpToPx(12)) * 7 / 5
                } else {
                    // Non-video items skip the ratio check and always get the shorter,
                    // column-width height.
                    holder.ivImg.layoutParams.height = ScreenUtils.getScreenWidth() / 2 - ResourceUtils.dpToPx(12)
                }
            }
        }
        ImageLoader2.with(holder.itemView.context)
            .load(model.avatar)
            .placeholder(R.drawable.singer_place_holder)
            .into(holder.ivAvatar)
        ImageLoader2.with(holder.itemView.context)
            .load(model.songCover)
            .placeholder(R.drawable.trend_song_cover_place_holder)
            .centerCrop()
            .into(holder.ivImg)
        holder.txtUserName.text = model.userName
        // The play icon is hidden on every bind, whatever the media type.
        holder.ivPlay.visibility = View.GONE
        holder.tvTitle.text = model.title
        holder.ivNO.visibility = View.GONE
        holder.tvNO.visibility = View.GONE
        if (model.tweetBean.isLiked) { // 用户对本条 tweet 点过赞
            holder.heartView.setImageResource(
                R.drawable.icon_trend_like_small_red)
        } else { // 用户对本条 tweet 未点过赞
            holder.heartView.setImageResource(
                R.drawable.icon_trend_like_small_gray)
        }
        holder.txtLikeNum.text = model.tweetBean.likeNum.toDisplayString() ?: ""
        // The rank is adapter position minus one, so position 1 shows the large first-place medal
        // and position 7 reads "NO.7". The medal's size and top margin are set for each rank
        // because a recycled holder keeps whatever the last rank set.
        when (holder.adapterPosition - 1) {
            0 -> {
                holder.ivNO.visibility = View.VISIBLE
                holder.ivNO.setImageResource(R.drawable.trend_hot_no1)
                holder.ivNO.layoutParams.width = ResourceUtils.dpToPx(68)
                holder.ivNO.layoutParams.height = ResourceUtils.dpToPx(50)
                (holder.ivNO.layoutParams as ViewGroup.MarginLayoutParams).topMargin =  ResourceUtils.dpFloatToPx(2.5f)
            }
            1 -> {
                holder.ivNO.visibility = View.VISIBLE
                holder.ivNO.setImageResource(R.drawable.trend_hot_no2)
                holder.ivNO.layoutParams.width = ResourceUtils.dpToPx(56)
                holder.ivNO.layoutParams.height = ResourceUtils.dpToPx(41)
                (holder.ivNO.layoutParams as ViewGroup.MarginLayoutParams).topMargin = ResourceUtils.dpFloatToPx(3.5f)
            }
            2 -> {
                holder.ivNO.visibility = View.VISIBLE
                holder.ivNO.setImageResource(R.drawable.trend_hot_no3)
                holder.ivNO.layoutParams.width = ResourceUtils.dpToPx(56)
                holder.ivNO.layoutParams.height = ResourceUtils.dpToPx(41)
                (holder.ivNO.layoutParams as ViewGroup.MarginLayoutParams).topMargin = ResourceUtils.dpFloatToPx(3.5f)
            }
            else -> {
                holder.tvNO.visibility = View.VISIBLE
                holder.tvNO.text = "NO." + holder.adapterPosition
            }
        }

        // The position is read when tapped, and this click log passes null for area where the show
        // log passes area().
        holder.itemView.setOnClickListener {
            TweetTrendLogHelper.logClick(page, source, model.tweetBean, holder.adapterPosition, null)
            billboartItemClickListener.onTweetClicked(model.tweetBean, holder.adapterPosition)
        }
    }
}
