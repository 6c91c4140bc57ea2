/*
 * Builds and binds medal cells for a RecyclerView. One override inflates
 * item_profile_medal_list_all into a MedalViewHolder, and the other casts the holder and item and
 * passes them to bindMedal. bindMedal sizes the cell to a third of the screen width and loads the
 * image. It then shows a permanent label or an expiry date, a worn marker for the current user
 * only, and a shake animation when highlighting is on. Clicks go to listener together with the
 * current highlightEnabled value; the owner sets both public fields.
 */
package com.lorrenia.quasato.profile.medaledit.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.date.DateFormatType
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.MedalDataEntity
import com.lorrenia.quasato.user.UserManager

class MedalItemDelegate(private val userId: String?) : d_2<RecyclerView.ViewHolder, Any>() {

    interface OnMedalClickListener {
        fun onMedalClick(holder: MedalViewHolder, highlightEnabled: Boolean)
    }

    //剩余时间超过约50年（秒）视为永久
    private val permanentThreshold = 365L * 50 * 24 * 60 * 60
    /**
     * The listener is read when a click happens, not at bind time, so assigning it later still
     * takes effect.
     */
    var listener: OnMedalClickListener? = null
    /**
     * The flag is read during binding, so changing it only affects cells after they are bound
     * again.
     */
    var highlightEnabled = false

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    /**
     * Throws ClassCastException if the holder is not a MedalViewHolder or the item is not a
     * MedalDataEntity.
     */
    override fun a(holder: RecyclerView.ViewHolder, item: Any) {
        bindMedal(holder as MedalViewHolder, item as MedalDataEntity)
    }

    fun createViewHolder(viewGroup: ViewGroup): MedalViewHolder {
        return LayoutInflater.from(viewGroup.context).inflate(R.layout.item_profile_medal_list_all, viewGroup, false)
            .run { MedalItemDelegate.MedalViewHolder(this) }
    }

    fun bindMedal(holder: MedalViewHolder, model: MedalDataEntity) {
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Integer division: on a 1080px screen where dpToPx(4) returns 12, the width is (1080 -
        // 12) / 3 = 356.
        lp.width = (ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(4)) / 3
        lp.height = ResourceUtils.dpToPx(156)
        holder.medalLayout.layoutParams = lp
        // The same LayoutParams instance is given to the overlay, so the worn marker gets the same
        // size as the cell.
        holder.medalImageTop.layoutParams = lp
        ImageLoader2.with(holder.itemView.context).load(model.imgUrl).into(holder.medalImage)
        // A null name leaves the text null, which shows as empty.
        holder.medalName.text = model.name?.uppercase(java.util.Locale.getDefault())
        //存在时间
        if (StringUtils.isEmpty(model.endTime)) {
            holder.medalTimeLayout.visibility = View.GONE
        } else {
            holder.medalTimeLayout.visibility = View.VISIBLE
            // endTime is in epoch seconds, so the current time is divided by 1000 before
            // subtracting. A non-numeric endTime makes toLong throw NumberFormatException.
            val interval = model.endTime?.toLong()?.minus(System.currentTimeMillis() / 1000)
            // The threshold is 1,576,800,000 seconds; an end time more than that far ahead is
            // shown as permanent instead of as a date.
            if (interval != null && interval > permanentThreshold) {
                holder.medalTimeLayout.setBackgroundResource(R.drawable.bg_big_circle_round_corner_black_item)
                holder.medalTime.setTextColor(ResourceUtils.getColor(R.color.white))
                holder.medalTime.text = holder.itemView.context.getString(R.string.medal_permanent)
            } else {
                holder.medalTimeLayout.setBackgroundResource(R.drawable.bg_big_circle_round_corner_pink_item)
                holder.medalTime.setTextColor(ResourceUtils.getColor(R.color.c_FF4572))
                // Seconds are multiplied by 1000 because formatUtc receives milliseconds here.
                holder.medalTime.text = DateUtils2.formatUtc(model.endTime?.toLong()?.times(1000), DateFormatType.YYYY_MM_DD_EN)
            }
        }
        //穿戴
        if (model.hasEquip == true && UserManager.isCurrentUser(userId)) {
            holder.medalImageTop.visibility = View.VISIBLE
        } else {
            holder.medalImageTop.visibility = View.GONE
        }
        holder.medalLayout.setOnClickListener {
            listener?.onMedalClick(holder, highlightEnabled)
        }

        if (highlightEnabled && model.isHight == true) {
            // Rocks between -1.5 and +1.5 degrees around the image centre, 100ms per swing,
            // reversing direction and repeating Int.MAX_VALUE times.
            RotateAnimation(-1.5f,1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                interpolator = LinearInterpolator()
                duration = 100
                repeatCount = Int.MAX_VALUE
                repeatMode = Animation.REVERSE
                holder.medalImage.startAnimation(this)
            }
        } else {
            // Recycled holders may still run the animation from an earlier item, so it is cleared
            // whenever this item should not shake.
            holder.medalImage.clearAnimation()
        }

    }

    class MedalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val medalImage by bindView<AppCompatImageView>(R.id.iv_profile_medal_image)
        val medalTimeImage by bindView<AppCompatImageView>(R.id.iv_profile_medal_time)
        val medalImageTop by bindView<FrameLayout>(R.id.fl_medal_top)
        val medalName by bindView<AppCompatTextView>(R.id.tv_profile_medal_name)
        val medalTime by bindView<AppCompatTextView>(R.id.tv_profile_medal_time)
        val medalLayout by bindView<LinearLayout>(R.id.profile_medal_layout)
        val medalTimeLayout by bindView<LinearLayout>(R.id.medal_time_layout)
    }
}
