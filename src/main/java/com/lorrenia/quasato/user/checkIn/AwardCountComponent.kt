/*
 * Binds the check-in award header row, loading the title image into an ImageView and showing the
 * award count in a MultiScrollNumView. The activity keeps one Model and changes displayedCount and
 * totalCount in place. On each bind the view either shows a fixed number or scrolls from
 * displayedCount up to totalCount, so the animation happens whenever the adapter rebinds this row.
 */
package com.lorrenia.quasato.user.checkIn

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.common.view.MultiScrollNumView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R

/**
 * 签到标题组件
 */

class AwardCountComponent : d<AwardCountComponent.AwardCountViewHolder, AwardCountComponent.Model>() {
    /**
     * Delegates to createHolder, so inflation lives in one method.
     */
    override fun a(parent: ViewGroup): AwardCountViewHolder {
        return createHolder(parent)
    }

    /**
     * Delegates to bindHolder, which reads only the model's three fields.
     */
    override fun a(holder: AwardCountViewHolder, model: Model) {
        bindHolder(holder, model)
    }

    fun bindHolder(holder: AwardCountViewHolder, model: Model) {
        ImageLoader2.with(holder.imgAward.context)
                .load(model.titleImage)
                .into(holder.imgAward)

        holder.viewAwardCount.apply {
            setTextFont(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC))
            setTextSize(40)
            // A scroll runs only when the count went up. Page load sets 30 and 30, which shows a
            // fixed 30. After a check-in the values become 30 and 35, which scroll from 30 to 35.
            // If displayedCount is above totalCount, it still shows displayedCount without
            // animation.
            if (model.displayedCount >= model.totalCount) {
                setNumber(model.displayedCount, false)
            } else {
                startScroll(model.displayedCount, model.totalCount)
            }
            setTextColors(R.color.common_base_color)
        }


    }

    fun createHolder(viewGroup: ViewGroup): AwardCountViewHolder {
        // Inflated with attachToRoot false so that the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.user_item_award_count, viewGroup, false)
        return AwardCountViewHolder(view)
    }

    class Model {
        @JvmField
        var titleImage: String? = null
        @JvmField
        var displayedCount: Int = 0
        @JvmField
        var totalCount: Int = 0
    }

    class AwardCountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgAward: ImageView by bindView(R.id.img_award)
        val viewAwardCount: MultiScrollNumView by bindView(R.id.view_award_count)

    }
}
