/*
 * Lays out, in code, one top-three slot of a family ranking: the place text, a 56 dp badge avatar,
 * a single-line name, and a score row with a 14 dp star icon. The ranking screen sets the
 * background, star and score colour for each place, then fills the slot through Builder, whose
 * build writes every value at once.
 */
package com.lorrenia.quasato.familylib.element

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.model.FamilyRankBaseViewModel

/** One of the top three of a family ranking: the place, the member's avatar and name, and the score. */
class FamilyRankTopUserHeadElement @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val rankView = TextView(context)
    private val avatarView = BadgeAvatarView(context)
    private val nameView = TextView(context)
    private val starIconView = ImageView(context)
    private val scoreView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(rankView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val size = ResourceUtils.dpToPx(56)
        addView(avatarView, LayoutParams(size, size))
        nameView.setSingleLine()
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val score = LinearLayout(context)
        score.gravity = Gravity.CENTER_VERTICAL
        val icon = ResourceUtils.dpToPx(14)
        // The star and the score sit side by side in their own horizontal row under the name.
        score.addView(starIconView, LayoutParams(icon, icon))
        score.addView(scoreView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(score, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setHeaderBackground(resId: Int) = setBackgroundResource(resId)

    fun setStarIcon(resId: Int) = starIconView.setImageResource(resId)

    /**
     * colorId is a colour resource id, resolved to a colour here.
     */
    fun setStarTvColor(colorId: Int) = scoreView.setTextColor(ResourceUtils.getColor(colorId))

    /** Gathers a slot's values; build() shows them, and an empty slot shows its place alone. */
    class Builder(private val element: FamilyRankTopUserHeadElement) {
        // Stays 0 unless setRank is called; build formats it into the
        // family_home_detail_rank_exact string.
        private var rank = 0
        private var avatar: String? = null
        private var pendantUrl: String? = null
        private var name: String? = null
        private var score: String? = null
        private var model: FamilyRankBaseViewModel? = null
        private var verifiedType: Int? = null
        private var pendantType: Int? = null
        private var pendantWebpUrl: String? = null

        fun setRank(rank: Int) = apply { this.rank = rank }
        fun setAvatar(avatar: String?) = apply { this.avatar = avatar }
        fun setPendantUrl(url: String?) = apply { this.pendantUrl = url }
        fun setName(name: String?) = apply { this.name = name }
        fun setScore(score: String?) = apply { this.score = score }
        fun setModel(model: FamilyRankBaseViewModel?) = apply { this.model = model }
        fun setVerifiedType(type: Int?) = apply { this.verifiedType = type }
        fun setPendantType(type: Int?) = apply { this.pendantType = type }
        fun setPendantWebpUrl(url: String?) = apply { this.pendantWebpUrl = url }

        fun build(): FamilyRankTopUserHeadElement {
            // The slot's model is kept as the view's tag; a null model clears a tag left by an
            // earlier build.
            element.tag = model
            element.rankView.text = ResourceUtils.getString(R.string.family_home_detail_rank_exact, rank)
            // The avatar, verified badge and pendant values go to BadgeAvatarView in one call, and
            // any that were not set are passed as null.
            element.avatarView.setAvatar(avatar, verifiedType, pendantUrl, pendantType, pendantWebpUrl)
            // A name or score that was not set is null and clears the text from an earlier build,
            // so a reused slot can be emptied.
            element.nameView.text = name
            element.scoreView.text = score
            // Returns the same element it was given, not a new view.
            return element
        }
    }
}
