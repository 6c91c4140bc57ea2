/*
 * Binds one day's award cell in the check-in grid: a number label, an icon loaded through
 * ImageLoader2, a styled description and a state-dependent look. The bind method picks exactly one
 * visual state by checking, in order: already claimed, today's claimable cell, the highlight cell
 * before it is reached, the highlight cell once reached, and a plain default. Holders are
 * recycled, so each state sets every property it touches, and the container's width and background
 * are restored from values captured when the holder was built.
 */
package com.lorrenia.quasato.user.checkIn

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setHeight
import com.lorrenia.framework.utils.ext.setSelfRotate
import com.lorrenia.framework.utils.ext.setWidth
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R

/**
 *
 * 签到奖品delegate
 */
class CheckInAwardDelegate : d_2<CheckInAwardDelegate.AwardViewHolder, CheckInAwardDelegate.Model>() {

    // 使用最大奖励宽度的位置
    private val highlightPosition = 6
    override fun a(parent: ViewGroup): AwardViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: AwardViewHolder, data: Model) {

        // Positions are zero-based, so position 0 shows the label "1".
        holder.imgPosition.text = (data.position + 1).toString()
        // An Activity context is skipped once it is finished or destroyed; any other context loads
        // the image unconditionally.
        if (holder.imgAward.context is Activity) {
            if (!ActivityUtils.isActivityFinishedOrDestroyed(holder.imgAward.context as Activity)) {
                ImageLoader2.with(holder.imgAward.context as Activity)
                        .load(data.awardIconUrl)
                        .into(holder.imgAward)
            }
        } else {
            ImageLoader2.with(holder.imgAward.context)
                    .load(data.awardIconUrl)
                    .into(holder.imgAward)
        }


        // Type 1 wraps the description in a resource format string and sets bold italic; type 2
        // uses it as-is in bold; any other type leaves the text and typeface from the previous
        // bind. setTypeface combines the style with the view's current typeface.
        when (data.type) {
            1 -> {
                holder.tvDescription.setTypeface(holder.tvDescription.typeface, Typeface.BOLD_ITALIC)
                holder.tvDescription.text = ResourceUtils.formatText(ResourceUtils.getString(R.string.user_text_italic_space, data.awardDescription))
            }
            2 -> {
                holder.tvDescription.setTypeface(holder.tvDescription.typeface, Typeface.BOLD)
                holder.tvDescription.text = ResourceUtils.formatText(data.awardDescription)
            }
        }

        // Restores the inflated background first, since only the today branch replaces it and a
        // recycled holder may still show that background.
        holder.container.background = holder.defaultBackground
        // A claimed award takes precedence over every other state, including the highlight cell.
        if (data.awardHaveCheckedIn) {
            holder.cardContainer.alpha = 0.3f
            holder.viewCover.visibility = View.VISIBLE
            holder.imgChecked.visibility = View.VISIBLE
            holder.viewSunshine.visibility = View.GONE
            holder.imgAward.setWidth(ResourceUtils.dpToPx(45f))
            holder.imgAward.setHeight(ResourceUtils.dpToPx(45f))

        } else if (data.position == data.checkInCount && !data.haveChecked) {
            // Today's claimable cell: checkInCount is the number of days done, so with
            // checkInCount 3 and haveChecked false, the cell at position 3 (label 4) gets a 60dp
            // icon and its sunshine image rotates over 8000 ms.
            holder.cardContainer.alpha = 1f
            holder.container.setBackgroundResource(R.drawable.user_background_award_check_in)
            holder.imgAward.setWidth(ResourceUtils.dpToPx(60f))
            holder.imgAward.setHeight(ResourceUtils.dpToPx(60f))
            holder.viewCover.visibility = View.GONE
            holder.imgChecked.visibility = View.GONE
            holder.viewSunshine.visibility = View.VISIBLE
            holder.viewSunshine.setSelfRotate(8000)
        } else if (data.position == highlightPosition && data.checkInCount != highlightPosition) {
            // Highlight cell not yet reached: 64dp icon, no overlays.
            holder.cardContainer.alpha = 1f
            holder.viewCover.visibility = View.GONE
            holder.imgChecked.visibility = View.GONE
            holder.viewSunshine.visibility = View.GONE
            holder.imgAward.setWidth(ResourceUtils.dpToPx(64f))
            holder.imgAward.setHeight(ResourceUtils.dpToPx(64f))
        } else if (data.position == highlightPosition && data.checkInCount == highlightPosition) {
            // Reached only when checkInCount is 6 and haveChecked is true, because with
            // haveChecked false the today branch above wins and shows 60dp.
            holder.cardContainer.alpha = 1f
            holder.viewCover.visibility = View.GONE
            holder.imgChecked.visibility = View.GONE
            holder.viewSunshine.visibility = View.GONE
            holder.imgAward.setWidth(ResourceUtils.dpToPx(70f))
            holder.imgAward.setHeight(ResourceUtils.dpToPx(70f))
        } else {
            holder.cardContainer.alpha = 1f
            holder.viewCover.visibility = View.GONE
            holder.imgChecked.visibility = View.GONE
            holder.viewSunshine.visibility = View.GONE
            holder.imgAward.setWidth(ResourceUtils.dpToPx(45f))
            holder.imgAward.setHeight(ResourceUtils.dpToPx(45f))
        }

        if (data.position == highlightPosition) {
            // Only the highlight cell takes largestAwardWidth, converted from dp; other cells get
            // defaultWidth back only when a recycled holder's width differs, which avoids a
            // needless layout request.
            val layoutLp: ViewGroup.LayoutParams = holder.container.layoutParams
            layoutLp.width = ResourceUtils.dpToPx(data.largestAwardWidth)
            holder.container.layoutParams = layoutLp
        } else if (holder.container.layoutParams.width != holder.defaultWidth) {
            val layoutLp: ViewGroup.LayoutParams = holder.container.layoutParams
            layoutLp.width = holder.defaultWidth
            holder.container.layoutParams = layoutLp
        }
    }


    /**
     * Inflates with attachToRoot false so the RecyclerView attaches the item itself.
     */
    fun createViewHolder(viewGroup: ViewGroup): AwardViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.user_item_check_in_award, viewGroup, false)
        itemView.run {
            return AwardViewHolder(this)
        }
    }


    /**
     * position and checkInCount are compared directly as zero-based index and day count;
     * haveChecked gates the today branch, while awardHaveCheckedIn marks this cell claimed.
     */
    data class Model(
            var position: Int, var type: Int, var haveChecked: Boolean, var checkInCount: Int, var awardIconUrl: String,
            var awardDescription: String, var awardHaveCheckedIn: Boolean, var largestAwardWidth: Float
    )


    class AwardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPosition: TextView by bindView(R.id.img_position)
        val imgAward: ImageView by bindView(R.id.img_award)
        val tvDescription: TextView by bindView(R.id.tv_description)
        val imgChecked: ImageView by bindView(R.id.img_checked)
        val container: RelativeLayout by bindView(R.id.container)
        val cardContainer: RelativeLayout by bindView(R.id.card_container)
        val viewCover: View by bindView(R.id.view_cover)
        val viewSunshine: ImageView by bindView(R.id.view_sunshine)
        /**
         * Captured at construction, before any bind changes the container, so both hold the
         * inflated layout's background and width.
         */
        val defaultBackground = container.background
        val defaultWidth = container.layoutParams.width
    }
}
