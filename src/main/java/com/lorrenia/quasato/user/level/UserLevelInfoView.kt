/*
 * Shows a user's level card: avatar, name, VIP level, level label, description and an animated
 * experience bar, styled by level band. Construction inflates the layout, starts the sunshine
 * rotation and applies a style; `mUserLevel` is still 0 then, so no band matches and the level-one
 * defaults in the fields are shown with a level of 0. `bindData` stores the new level, fills the
 * text and avatar views, then calls `updateLevelResources`. That method picks the band's drawables
 * and colours into the `m*Res`/`m*Color` fields, and `applyLevelStyle` pushes those fields onto
 * the views. The rotation started at construction is cleared when the view is detached.
 */
package com.lorrenia.quasato.user.level

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.common.view.avatar.decoration.AvatarDecoration
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setSelfRotate
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.view.UserNameView

class UserLevelInfoView : LinearLayout {

    private val mLayout: View by bindView(R.id.container)
    private val mImgSunshine: ImageView by bindView(R.id.img_sunshine)
    private val mTvLevel: TextView by bindView(R.id.tv_level)
    private val mViewAvatar: AvatarView by bindView(R.id.view_avatar)
    private val mViewUsername: UserNameView by bindView(R.id.view_username)
    private val mTvDescription: TextView by bindView(R.id.tv_description)
    private val mViewExperience: UserExperienceBar by bindView(R.id.view_experience)
    private val mTvExperience: TextView by bindView(R.id.tv_experience)
    private val mImgNextLevel: ImageView by bindView(R.id.img_next_level)
    /**
     * The three colour arrays are indexed 0 to 7, one entry per level band, so each needs at least
     * eight parseable colour strings.
     */
    private val mProgressStartColorArray by lazy {
        resources.getStringArray(R.array.user_experience_start_color)
    }
    private val mProgressEndColorArray by lazy {
        resources.getStringArray(R.array.user_experience_end_color)
    }
    private val mShadowColorArray by lazy {
        resources.getStringArray(R.array.user_level_shadow_color)
    }
    /**
     * Drives band selection; stays 0 until `bindData` succeeds.
     */
    private var mUserLevel: Int = 0
    private val lightTextColorHex: String = "#FAFAFA"
    private val lightPurpleColorHex: String = "#C8CDE9"
    private val goldColorHex: String = "#EFC15E"
    private val semiBlackColorHex: String = "#4C000000"
    private val translucentWhiteColorHex: String = "#26FFFFFF"
    /**
     * These starting values match the 1 to 30 band, so an unbound view or a level of 0 or below
     * looks like level one.
     */
    private var mBackgroundRes: Int = R.drawable.user_background_level_one
    private var mLevelIconRes: Int = R.drawable.icon_level_one
    private var mNextLevelIconRes: Int = R.drawable.icon_next_level_two
    private var mTextColor: Int = Color.parseColor(lightTextColorHex)
    private var mProgressTrackColor: Int = Color.parseColor(semiBlackColorHex)
    /**
     * Reading the lazy arrays here resolves them during construction, after the superclass
     * constructor has supplied `resources`.
     */
    private var mProgressStartColor: Int = Color.parseColor(mProgressStartColorArray[0])
    private var mProgressEndColor: Int = Color.parseColor(mProgressEndColorArray[0])
    private var mShadowColor: Int = Color.parseColor(mShadowColorArray[0])

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        // Inflation must come before `startAnimations`, because that step and `applyLevelStyle`
        // use the child views bound by id from this layout.
        LayoutInflater.from(context).inflate(R.layout.user_view_level_info, this, true)
        startAnimations()
    }

    private fun startAnimations() {
        mImgSunshine.setSelfRotate(10000L)
        // Set before any `setProgressWithAnim` call, so each progress change animates with this
        // duration.
        mViewExperience.animDuration = 2000
        // Runs with `mUserLevel` at 0, which falls through every band and only applies the default
        // field values.
        updateLevelResources()
    }

    /**
     * Reads only the style fields set by `updateLevelResources`, so a change to a band's look
     * belongs there rather than here.
     */
    private fun applyLevelStyle() {
        mLayout.background = ResourceUtils.getDrawable(mBackgroundRes)

        mTvLevel.setTextColor(mTextColor)
        mTvLevel.text = ResourceUtils.getString(R.string.user_text_level, mUserLevel)
        // Passing 0 for left, top and bottom means only the end drawable, the band's level icon,
        // is shown.
        mTvLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, mLevelIconRes, 0)
        mTvLevel.setShadowLayer(ResourceUtils.dp(6f).toFloat(), ResourceUtils.dp(0f).toFloat(), ResourceUtils.dp(4f).toFloat(), mShadowColor)

        // For 91 and above the resource is 0, which leaves this view with no image.
        mImgNextLevel.setImageResource(mNextLevelIconRes)

        mViewExperience.setGradientStyle(mProgressStartColor, mProgressEndColor, mProgressTrackColor, ResourceUtils.dp(10f))

        // Only the two top bands dim the sunshine; any other level, including 0 and negatives,
        // keeps it fully opaque.
        when (mUserLevel) {
            in 81..90 -> mImgSunshine.alpha = 0.8f
            in 91..Int.MAX_VALUE -> mImgSunshine.alpha = 0.7f
            else -> mImgSunshine.alpha = 1f
        }
    }

    /**
     * Does nothing if the model, exp or nextExp is null, leaving whatever was shown before;
     * description may be null and then clears the text.
     */
    fun bindData(model: UserModel?, description: String?, exp: Long?, nextExp: Long?) {
        if (model != null && exp != null && nextExp != null) {
            if (model.isShowDecoration) {
                setAvatarDecoration(model.decorationId)
            } else {
                clearAvatarDecoration()
            }
            mViewAvatar.setVerifiedType(model.verifiedInfo?.verifiedType)
            mViewAvatar.loadAvatar(model.avatar)
            // Stored before `updateLevelResources` runs at the end, so the new band is chosen from
            // this value.
            mUserLevel = model.userLevel
            mViewUsername.setName(model.stageName)
            mViewUsername.setVipLevel(model.vipLevel)
            // With a max of 100 the progress value below is a whole percentage.
            mViewExperience.setMax(100)
            // Long arithmetic truncates: exp 450 and nextExp 1200 give 45000 / 1200 = 37. A
            // nextExp of 0 throws `ArithmeticException`, and an exp above nextExp yields a value
            // over the max of 100.
            mViewExperience.setProgressWithAnim((exp * 100 / nextExp).toInt())
            mTvDescription.text = description
            // The format string receives exp and nextExp in that order.
            mTvExperience.text = ResourceUtils.getString(R.string.user_tip_experience, exp, nextExp)
            updateLevelResources()
        }
    }

    // Picks the background, icons and colours for the band the current level falls in
    private fun updateLevelResources() {
        // Levels of 0 or below match no branch, so the previous band's values stay and are applied
        // again.
        when (mUserLevel) {
            in 1..30 -> {
                mBackgroundRes = R.drawable.user_background_level_one
                mLevelIconRes = R.drawable.icon_level_one
                mNextLevelIconRes = R.drawable.icon_next_level_two
                mTextColor = Color.parseColor(lightTextColorHex)
                // Array index 0 here and 1 to 7 in the later bands must stay in step with the
                // order of the colour resources.
                mProgressStartColor = Color.parseColor(mProgressStartColorArray[0])
                mProgressEndColor = Color.parseColor(mProgressEndColorArray[0])
                mShadowColor = Color.parseColor(mShadowColorArray[0])
                mProgressTrackColor = Color.parseColor(semiBlackColorHex)
            }
            in 31..40 -> {
                mBackgroundRes = R.drawable.user_background_level_two
                mLevelIconRes = R.drawable.icon_level_two
                mNextLevelIconRes = R.drawable.icon_next_level_three
                mTextColor = Color.parseColor(lightTextColorHex)
                mProgressStartColor = Color.parseColor(mProgressStartColorArray[1])
                mProgressEndColor = Color.parseColor(mProgressEndColorArray[1])
                mShadowColor = Color.parseColor(mShadowColorArray[1])
                mProgressTrackColor = Color.parseColor(semiBlackColorHex)
            }
            in 41..50 -> {
                mBackgroundRes = R.drawable.user_background_level_three
                mLevelIconRes = R.drawable.icon_level_three
                mNextLevelIconRes = R.drawable.icon_next_level_four
                mTextColor = Color.parseColor(lightTextColorHex)
                mProgressStartColor = Color.parseColor(mProgressStartColorArray[2])
                mProgressEndColor = Color.parseColor(mProgressEndColorArray[2])
                mShadowColor = Color.parseColor(mShadowColorArray[2])
                mProgressTrackColor = Color.parseColor(semiBlackColorHex)
            }
            in 51..60 -> {
                mBackgroundRes = R.drawable.user_background_level_four
                mLevelIconRes = R.drawable.icon_level_four
                mNextLevelIconRes = R.drawable.icon_next_level_five
                mTextColor = Color.parseColor(lightTextColorHex)
                mProgressStartColor = Color.parseColor(mProgressStartColorArray[3])
                mProgressEndColor = Color.parseColor(mProgressEndColorArray[3])
                mShadowColor = Color.parseColor(mShadowColorArray[3])
                mProgressTrackColor = Color.parseColor(semiBlackColorHex)
            }
            in 61..70 -> {
                mBackgroundRes = R.drawable.user_background_level_five
                mLevelIconRes = R.drawable.icon_level_five
                mNextLevelIconRes = R.drawable.icon_next_level_six
                mTextColor = Color.parseColor(lightTextColorHex)
                mProgressStartColor = Color.parseColor(mProgressStartColorArray[4])
                mProgressEndColor = Color.parseColor(mProgressEndColorArray[4])
                mShadowColor = Color.parseColor(mShadowColorArray[4])
                mProgressTrackColor = Color.parseColor(semiBlackColorHex)
            }
            in 71..80 -> {
                mBackgroundRes = R.drawable.user_background_level_six
                mLevelIconRes = R.drawable.icon_level_six
                mNextLevelIconRes = R.drawable.icon_next_level_seven
                mTextColor = Color.parseColor(lightTextColorHex)
                mProgressStartColor = Color.parseColor(mProgressStartColorArray[5])
                mProgressEndColor = Color.parseColor(mProgressEndColorArray[5])
                mShadowColor = Color.parseColor(mShadowColorArray[5])
                mProgressTrackColor = Color.parseColor(semiBlackColorHex)
            }
            in 81..90 -> {
                mBackgroundRes = R.drawable.user_background_level_seven
                mLevelIconRes = R.drawable.icon_level_seven
                mNextLevelIconRes = R.drawable.icon_next_level_eight
                mTextColor = Color.parseColor(lightPurpleColorHex)
                mProgressStartColor = Color.parseColor(mProgressStartColorArray[6])
                mProgressEndColor = Color.parseColor(mProgressEndColorArray[6])
                mShadowColor = Color.parseColor(mShadowColorArray[6])
                mProgressTrackColor = Color.parseColor(semiBlackColorHex)
            }
            in 91..Int.MAX_VALUE -> {
                mBackgroundRes = R.drawable.user_background_level_eight
                mLevelIconRes = R.drawable.icon_level_eight
                // The top band has no next level, so no next-level icon is set.
                mNextLevelIconRes = 0
                mTextColor = Color.parseColor(goldColorHex)
                mProgressStartColor = Color.parseColor(mProgressStartColorArray[7])
                mProgressEndColor = Color.parseColor(mProgressEndColorArray[7])
                mShadowColor = Color.parseColor(mShadowColorArray[7])
                // Only this band swaps the dark track for a translucent white one.
                mProgressTrackColor = Color.parseColor(translucentWhiteColorHex)
            }
        }
        // Runs for every level, matched or not, so the label text and sunshine alpha always
        // reflect `mUserLevel`.
        applyLevelStyle()
    }

    /**
     * The id is converted by `AvatarDecoration.from`; `bindData` calls this when
     * `isShowDecoration` is true.
     */
    fun setAvatarDecoration(decorationId: Int) {
        mViewAvatar.setDecoration(AvatarDecoration.from(decorationId))
    }

    /**
     * Passing null removes any decoration set earlier; `bindData` uses this when the model hides
     * decorations.
     */
    fun clearAvatarDecoration() {
        mViewAvatar.setDecoration(null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the rotation from `setSelfRotate`; it is started only at construction, so
        // reattaching the same view does not restart it.
        mImgSunshine.clearAnimation()
    }
}
