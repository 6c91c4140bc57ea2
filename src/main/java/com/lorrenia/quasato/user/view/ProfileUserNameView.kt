/*
 * Shows a user's name in a text view that can animate between two colors, a plain or special user
 * ID, and a level badge in a row that can hold further lights. Construction reads the styled text
 * attributes first and only then inflates the layout and applies them to the name, so that order
 * must stay. updateLights builds light entries from a weight map, the level and the current tail
 * light, and sorts them by descending weight. It fills the row until a screen-width budget is
 * exceeded, then calls setLevel, which relies on the badge that layoutLights has just created or
 * re-added.
 */
package com.lorrenia.quasato.user.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.setLayoutGravity
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.ViewMarginUtils
import com.lorrenia.quasato.user.model.Family
import com.lorrenia.quasato.user.model.PersonalLightBean
import com.lorrenia.quasato.user.model.SuperSidModel
import com.lorrenia.quasato.user.model.TailLight
import com.lorrenia.quasato.user.model.TailLightEntry

/**
 * 用户的名字 包括还有名字后面的等级
 * setName 设置名字 setLevel 设置等级
 */
open class ProfileUserNameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy so that findViewById runs on first use, which is after initView has inflated the layout
     * into this view.
     */
    private val mTvName: LinearGradientTextView by lazy { findViewById<LinearGradientTextView>(R.id.user_name_view_tv_name) }

    private val mTvNameId: TextView by lazy { findViewById<TextView>(R.id.user_name_view_tv_id) }

    private val mTvSuperSid: SuperSidView by lazy { findViewById<SuperSidView>(R.id.user_name_view_tv_super_id) }
    private val lytName: LinearLayout by lazy { findViewById<LinearLayout>(R.id.lyt_name) }
    /**
     * Created the first time addLevelViewAndMeasure runs, which already happens during init
     * through resetNameLayout, and then reused for every later layout.
     */
    private var userLevelView: UserLevelView? = null
    private var vipLevelView: VipLevelView? = null
    private var nobleUserImg: AppCompatImageView? = null
    private var anchorLevelImg: AppCompatImageView? = null

    /**
     * Holds whatever getColor returns; with no attributes the default 1 is applied to the name as
     * is.
     */
    private var textColor: Int = 1
    /**
     * Kept in pixels: 14sp times scaledDensity, so a scaledDensity of 3 gives 42px.
     */
    private var textSize = 14f * context.resources.displayMetrics.scaledDensity
    private var textBold = true

    /**
     * Attributes must be read before initView, which applies textColor, textSize and textBold to
     * the name.
     */
    init {
        readStyledAttributes(context, attrs)
        initView()
    }

    private fun readStyledAttributes(context: Context, attrs: AttributeSet?) {
        // With no attributes the field defaults above stay in force.
        attrs ?: return
        // getDimension returns pixels, which matches the unit of the textSize default; the typed
        // array is recycled once the three values are read.
        context.obtainStyledAttributes(attrs, R.styleable.UserNameView).apply {
            textColor = this.getColor(R.styleable.UserNameView_user_text_color, 1)
            textSize = this.getDimension(R.styleable.UserNameView_user_text_size, textSize)
            textBold = this.getBoolean(R.styleable.UserNameView_user_text_is_bold, true)
        }.recycle()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.user_layout_profile_user_name_view, this, true)

        orientation = VERTICAL

        // Puts the level badge into the row in its empty state before any data arrives.
        resetNameLayout()

        mTvName.setTextColor(textColor)
        // setTextSize(float) takes sp, so the stored pixels are divided back: 42px / 3 = 14sp.
        mTvName.setTextSize(textSize / resources.displayMetrics.scaledDensity)
        mTvName.paint.isFakeBoldText = textBold

        userLevelView?.visibility = View.GONE
        vipLevelView?.visibility = View.GONE

        userLevelView?.let {
            ViewMarginUtils.ViewPaddingUtils.setPadding(it, 10, 10, 0, 0)
        }

    }

    /**
     * 重置LinearLayout的UI
     */
    private fun resetNameLayout() {
        lytName.removeAllViews()
        addLevelViewAndMeasure(null)
    }

    /**
     * 更新展示的各种勋章和等级
     */
    fun updateLights(lv: Int, vipLv: Int, badge: String?, speakingPerson: Boolean, currentTailLight: TailLightEntry?, lights: Map<String, Double>?, family: Family?) {
        // layoutLights runs first because it clears the row and re-adds the badge; setLevel then
        // updates that same badge.
        layoutLights(lights, lv, vipLv, speakingPerson, badge, currentTailLight, family)
        setLevel(lv)
        setVipLevel(vipLv)
    }

    /**
     * 初始化Light的样式
     */

    private fun layoutLights(lights: Map<String, Double>?, lv: Int, vipLevel: Int, speakingPerson: Boolean, badge: String?, currentTailLight: TailLightEntry?, family: Family?) {
        // A null map is treated as empty, so the level entry gets a null weight and sorts as
        // weight 0.
        val lightMap = lights ?: hashMapOf()

        val result = ArrayList<PersonalLightBean>().apply {
            // The level entry's weight is the "user_level" value truncated to Int (3.7 becomes 3),
            // and its object is the level number itself.
            add(PersonalLightBean(lightMap["user_level"]?.toInt(), LIGHT_TYPE_LEVEL, lv))

            // Tail entries whose icon is empty are skipped entirely.
            currentTailLight?.let { tail ->
                tail.tailLightLists?.forEach { tailLight ->
                    if (!TextUtils.isEmpty(tailLight.icon)) {
                        // The entry is changed in place, so the prefix is added only when it is
                        // not already there.
                        if (tailLight is TailLight) {//台词尾巴灯带有前缀url
                            val prefix = "${currentTailLight.imgUrlPrefix}"
                            if (tailLight.icon?.startsWith(prefix) != true) tailLight.icon = "$prefix${tailLight.icon}"
                            if (tailLight.background?.startsWith(prefix) != true) tailLight.background = "$prefix${tailLight.background}"
                        }
                        // Tail entries sort by their own weight and carry the entry object itself.
                        add(PersonalLightBean(tailLight.weight, LIGHT_TYPE_TAIL, tailLight))
                    }
                }
            }
        }
        // 按权重从大到小排序
        result.sortWith(WeightComparator)

        // Width budget for the row: with a 1080px screen and density 3, 1080 - 186 = 894px.
        val maxShowWidth = ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(62)

        // Clears the badge added by an earlier reset or layout, so the single level entry can add
        // it again without the view already having a parent.
        lytName.removeAllViews()

        var totalWidth = 0f
        // Only level entries are matched in the when; entries of other types change neither the
        // row nor totalWidth.
        for (light in result) {
            when (light.type) {
                LIGHT_TYPE_LEVEL -> {
                    //等级
                    totalWidth += addLevelViewAndMeasure(light)
                }
            }

            //如果放不下 则移除最后一个放进去的灯
            if (totalWidth > maxShowWidth) {
                // Removes the child added last, the one that pushed the total over the budget, and
                // stops adding further entries.
                lytName.removeViewAt(lytName.childCount - 1)
                break
            }
        }
    }

    /**
     * 添加计算LevelView
     */
    private fun addLevelViewAndMeasure(personalLightBean: PersonalLightBean?): Float {
        // The badge is built only once, with text size 10, a height of 14dp, a 3dp end margin and
        // centred gravity.
        if (userLevelView == null) {
            userLevelView = UserLevelView(context)
            userLevelView?.textSize = 10f
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.dpToPx(14))
            layoutParams.marginEnd = ResourceUtils.dpToPx(3)
            layoutParams.gravity = Gravity.CENTER
            userLevelView?.layoutParams = layoutParams
        }
        // Callers clear lytName before this call, because addView needs a view without a parent.
        userLevelView?.let { lytName.addView(it) }
        // A null bean, as from resetNameLayout, yields level 0 and therefore zero width.
        val level = (personalLightBean?.obj ?: 0) as Int
        // Width is the measured digits plus the 3dp margin: a level of 25 measuring 12px at
        // density 3 counts as 12 + 9 = 21px.
        return if (level > 0) {
            (userLevelView?.paint?.measureText(level.toString())
                    ?: 0f) + ResourceUtils.dpToPx(3)
        } else {
            0f
        }
    }

    /**
     * sid is only formatted into the plain ID view; with a model present this method just switches
     * which of the two views is visible.
     */
    fun setSid(sid: String, superSidModel: SuperSidModel?) {
        if (superSidModel != null) {
            mTvSuperSid.visibility = View.VISIBLE
            mTvNameId.visibility = View.GONE
        } else {
            mTvSuperSid.visibility = View.GONE
            mTvNameId.visibility = View.VISIBLE
            // Right-to-left layouts use their own format string for the ID.
            if (ResourceUtils.isRtl()) {
                mTvNameId.text = String.format(ResourceUtils.getString(R.string.user_text_sid_view_rtl), sid);
            } else {
                mTvNameId.text = String.format(ResourceUtils.getString(R.string.user_text_sid_view), sid)
            }
        }
    }

    /**
     * Starting the animation needs both colors to be non-zero; stopping is always applied. If only
     * baseColor is set, a start request is ignored.
     */
    fun setColorAnimationStart(animationStart: Boolean) {
        if ((mTvName.baseColor != 0 && mTvName.lightColor != 0) || !animationStart) {
            mTvName.hasColorAnimation = animationStart
        }
    }

    /**
     * An empty or null string leaves the previous color in place; a value Color.parseColor cannot
     * read throws.
     */
    fun setNameColors(baseColor: String?, lightColor: String?) {
        if (!StringUtils.isEmpty(baseColor)) {
            mTvName.baseColor = Color.parseColor(baseColor!!)
        }
        if (!StringUtils.isEmpty(lightColor)) {
            mTvName.lightColor = Color.parseColor(lightColor!!)
        }
    }

    /**
     * nobleUserImg is nullable, so both branches do nothing while it is null.
     */
    fun setNobleUserImg(nobleUserImgUrl: String?) {
        if (StringUtils.isEmpty(nobleUserImgUrl)) {
            nobleUserImg?.visibility = View.GONE
        } else {
            nobleUserImg?.visibility = View.VISIBLE
            nobleUserImg?.let { img ->
                ImageLoader2.with(this).load(nobleUserImgUrl).dontTransform().dontAnimate().placeholder(0).into(img)
            }
        }
    }

    fun setLevelClickable(enable: Boolean) {
        userLevelView?.isClickable = enable
    }

    fun setVipLevelClickable(enable: Boolean) {
        vipLevelView?.isClickable = enable
    }

    fun setShowGetVip(showing: Boolean) {
    }

    /**
     * 设置名字的字体
     */
    fun setNameTypeFace(typeFace: Typeface) {
        mTvName.typeface = typeFace
    }

    fun setNameMaxWidth(maxWidth: Float) {
        // maxWidth is given in dp and converted to pixels.
        mTvName.setMaxWidth(DensityUtils.dpToPx(maxWidth))
    }

    fun setTextColor(@ColorInt color: Int) {
        mTvName.setTextColor(color)
    }

    fun setName(nameText: CharSequence?) {
        // Null or empty text hides the name, but the text is still assigned through toDisplayText.
        if (nameText == null || nameText.isEmpty()) {
            mTvName.visibility = GONE
        } else {
            mTvName.visibility = VISIBLE
        }

        mTvName.text = ResourceUtils.toDisplayText(nameText)

    }

    /**
     * 设置名字Lyt的位置
     */
    /** The name with the user's level and VIP level beside it. */
    fun setName(nameText: CharSequence?, level: Int, vipLevel: Int) {
        setName(nameText); setLevel(level); setVipLevel(vipLevel)
    }

    /**
     * Applies the same layout gravity to both the name and the light row.
     */
    fun setNameLytGravity(gravity: Int) {
        mTvName.setLayoutGravity(gravity)
        lytName.setLayoutGravity(gravity)
    }

    fun setLevelVisibility(visibility: Int) {
        userLevelView?.visibility = visibility
    }

    /**
     * A level of zero or less hides the badge and leaves its previous userLevel value untouched.
     */
    fun setLevel(level: Int) {
        if (level > 0) {
            userLevelView?.userLevel = level
            setLevelVisibility(View.VISIBLE)
        } else {
            setLevelVisibility(View.GONE)
        }
    }

    fun setVipLevel(vipLevel: Int) {
    }

    fun getText(): CharSequence = mTvName.text


    fun setOnAnchorLevelClickListener(listener: View.OnClickListener?) {
        anchorLevelImg?.setOnClickListener(listener)
    }

    /**
     * One listener serves both the name and the plain ID.
     */
    fun setNameAndSidLongClickListener(listener: View.OnLongClickListener?) {
        mTvName.setOnLongClickListener(listener)
        mTvNameId.setOnLongClickListener(listener)
    }

    /**
     * Orders by descending weight, counting null as 0. Weights 5 and 2 give 2 - 5 = -3, so 5 sorts
     * first; null against 0 also compares as equal.
     */
    private object WeightComparator : Comparator<PersonalLightBean> {
        override fun compare(o1: PersonalLightBean, o2: PersonalLightBean): Int {
            return if (o2.weight == o1.weight) {
                0
            } else {
                (o2.weight ?: 0) - (o1.weight ?: 0)
            }
        }

    }

    /**
     * Type codes stored in PersonalLightBean to tell level entries from tail entries.
     */
    companion object {
        /**
         * 平民用户等级勋章
         */
        const val LIGHT_TYPE_LEVEL = 1001

        /**
         * 台词尾巴灯
         */
        const val LIGHT_TYPE_TAIL = 1004

    }
}
