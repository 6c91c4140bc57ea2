/*
 * Extends the music tweet holder with two optional badges: a promotion strip and a family banner.
 * bind shows at most one of them. A non-empty promotionCard wins and hides the family banner and
 * labels. Otherwise a non-empty user family shows the banner and hides the strip and labels;
 * otherwise both badges are hidden. The family banner's background bitmap becomes a nine-patch,
 * with a view tag guarding against stale loads. The promotion strip gets an icon, text, a logging
 * click that opens its URL, and a left-to-right gradient.
 */
package com.lorrenia.quasato.trend.holder

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.common.utils.ninepatch.NinePatchHelper
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.user.ViewMarginUtils

class TrendTweetMusicHolder(itemView: View) : TrendMusicViewHolder(itemView) {
    /**
     * Family banner views, made visible only by bindFamily.
     */
    val mUserFamilyLight: LinearLayout by bindView(R.id.user_family_light)
    val mUserFamilyIv: ImageView by bindView(R.id.user_family_iv)
    val mUserFamilySlogan: TextView by bindView(R.id.user_family_slogan)

    /**
     * Promotion strip views, made visible only by bindPromotionCard.
     */
    val justDuetLayout: LinearLayout by bindView(R.id.just_duet_layout)
    val justDuetIv: ImageView by bindView(R.id.just_duet_iv)
    val justDuetTv: TextView by bindView(R.id.just_duet_tv)

    override fun bind(model: TrendTweetMusicViewModel) {
        // The base binding runs first, so the visibility choices below are applied after it.
        super.bind(model)

        // The promotion card takes priority; a model with both a card and a family shows only the
        // promotion strip.
        if (model.promotionCard != null && !model.promotionCard!!.isEmpty) {
            mUserFamilyLight.visibility = View.GONE
            mLytLabels.visibility = View.GONE
            bindPromotionCard(this, model)
        } else {
            if (model.user?.family != null && !model.user!!.family!!.isEmpty()) {
                justDuetLayout.visibility = View.GONE
                mLytLabels.visibility = View.GONE
                bindFamily(this, model)
            } else {
                // With neither source, both badges are hidden and mLytLabels is left as the base
                // binding set it.
                mUserFamilyLight.visibility = View.GONE
                justDuetLayout.visibility = View.GONE
            }
        }

    }


    fun bindFamily(holder: TrendTweetMusicHolder?, model: TrendTweetMusicViewModel) {
        // A null holder makes this a no-op.
        if (holder == null) return
        val family = model.user?.family
        holder.mUserFamilyLight.visibility = View.VISIBLE
        val background: String?
        if (TextUtils.isEmpty(family?.androidBackground)) {
            background = family?.background
        } else {
            background = family?.androidBackground
        }
        // Storing the URL as a tag lets the async callback detect that the view was rebound to a
        // different background in the meantime.
        holder.mUserFamilyLight.setTag(R.id.user_family_light, background)
        ImageLoader2.with(holder.itemView.context).asBitmap().load(background)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap,
                               glideAnimation: Transition<in Bitmap>?) {
                    // When the tag no longer equals this load's URL, the bitmap belongs to an
                    // earlier bind and is dropped.
                    if (holder.mUserFamilyLight.getTag(R.id.user_family_light) != background) return
                    // 160 × 3 = 480 dpi marks the bitmap as 3x art, so the nine-patch scales
                    // accordingly.
                    bitmap.density = DisplayMetrics.DENSITY_DEFAULT * 3
                    holder.mUserFamilyLight.setBackgroundDrawable(
                        NinePatchHelper.createNinePatchDrawable(holder.itemView.context,
                            bitmap, null))
                }
            })
        // The icon is hidden when the family or its icon is missing, so a recycled banner does not
        // keep an earlier icon visible.
        if (family != null && !TextUtils.isEmpty(family.icon)) {
            ImageLoader2.with(holder.mUserFamilyIv.context)
                .load(family.icon).into(holder.mUserFamilyIv)
            holder.mUserFamilyIv.visibility = View.VISIBLE
        } else {
            holder.mUserFamilyIv.visibility = View.GONE
        }
        if (family != null && !TextUtils.isEmpty(family.slogan)) {
            holder.mUserFamilySlogan.text = family.slogan
            holder.mUserFamilySlogan.visibility = View.VISIBLE
        } else {
            holder.mUserFamilySlogan.visibility = View.GONE
        }
        // Without a familyId the click listener is cleared, so a recycled banner cannot open a
        // previous family's page.
        if (family != null && !family.familyId.isNullOrEmpty()) {
            holder.mUserFamilyLight.setOnClickListener {
                UrlRouter.openUrlWithParams(holder.itemView.context,
                    DeepLinks.BUILDER.getFamilyHomeUrl(family.familyId)
                )
            }
        } else {
            holder.mUserFamilyLight.setOnClickListener(null)
        }
        ViewMarginUtils.setMargin(holder.mUserFamilyLight, 10, 10,
            0, 0)
    }

    /**
     * A null holder makes this a no-op; called only when promotionCard is non-null and non-empty.
     */
    private fun bindPromotionCard(holder: TrendTweetMusicHolder?, model: TrendTweetMusicViewModel) {
        if (holder == null) return

        holder.justDuetLayout.visibility = View.VISIBLE

        // Uses CommonUtils.getContext() rather than the holder's context for both image loading
        // and URL routing.
        ImageLoader2.with(CommonUtils.getContext())
            .load(model.promotionCard?.getIcon())
            .into(holder.justDuetIv)

        holder.justDuetTv.text = model.promotionCard?.getText()

        val url = model.promotionCard?.url
        // A null URL clears the listener, so the strip is not clickable and does not keep an
        // earlier URL.
        if (url != null) {
            holder.justDuetLayout.setOnClickListener {
                // Each tap logs a click event before routing.
                EventLogger.getInstance().logClick("trend_popular", "justduet_card", "", null)
                UrlRouter.openUrlWithParams(CommonUtils.getContext(),
                    url
                )
            }
        } else {
            holder.justDuetLayout.setOnClickListener(null)
        }

        val gradientDrawable = GradientDrawable()
        gradientDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        // Color.parseColor throws IllegalArgumentException on an unrecognised colour string; the
        // !! cannot fail here because bind checked promotionCard first.
        gradientDrawable.colors = intArrayOf(
            Color.parseColor(model.promotionCard!!.getColorStart()),
            Color.parseColor(model.promotionCard!!.getColorEnd())
        )
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // 6dp is converted to pixels for the corner radius.
        gradientDrawable.cornerRadius = DensityUtils.dp2px(6F).toFloat()
        holder.justDuetLayout.setBackgroundDrawable(gradientDrawable)

    }
}
