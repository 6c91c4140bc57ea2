/*
 * Single-item ad template that NativeAdAdapter puts in each holder. bindViews caches the icon,
 * text, action and ad_top_driver views from R.layout.ad_sing_google. Right after construction, the
 * holder calls the setters to size the icon, record the circle-icon flag and zero the
 * ad_top_driver view's top margin. hideTopDriver then takes that view out of the layout.
 */
package com.lorrenia.quasato.nativead.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.quasato.ad.R

class SingAdView @JvmOverloads constructor(context: Context,
                                           attrs: AttributeSet? = null,
                                           defStyle: Int = 0) : BaseAdView(context, attrs, defStyle) {
    /**
     * These are lateinit because bindViews assigns them during BaseAdView's init. Property
     * initializers here would run later and overwrite the assigned views.
     */
    private lateinit var mAdIcon: ImageView
    private lateinit var headline: TextView
    private lateinit var body: TextView
    private lateinit var action: TextView
    private lateinit var mAdTopDriver: View

    /**
     * Set through setIsShowCircleIcon; the holder passes NativeAdAdapter's enabled flag.
     */
    private var showCircleIcon = false
    private var iconPadding = DensityUtils.dp2px(2f)

    override fun getAdViewResId(): Int = R.layout.ad_sing_google

    override fun bindViews(layout: View) {
        mAdIcon = layout.findViewById(R.id.ad_icon)
        headline = layout.findViewById(R.id.ad_headline)
        body = layout.findViewById(R.id.ad_content)
        action = layout.findViewById(R.id.ad_action)
        mAdTopDriver = layout.findViewById(R.id.ad_top_driver)
    }

    /**
     * 隐藏广告Banner上方的区域
     */
    fun hideTopDriver() {
        // Uses GONE rather than INVISIBLE, so the view also gives up its space in the layout.
        mAdTopDriver.visibility = View.GONE
    }

    fun setIconWidth(width: Int) {
        // Reassigning layoutParams instead of only mutating them makes the view request a new
        // layout; passing 96 gives a 96×96 px icon.
        mAdIcon.layoutParams = mAdIcon.layoutParams?.apply {
            this.width = width
            height = width
        }
    }

    /**
     * 是否显示圆形图标
     * @param show 显示
     */
    fun setIsShowCircleIcon(show: Boolean) {
        this.showCircleIcon = show
    }

    fun resetTopDriverMargin() {
        mAdTopDriver.layoutParams = mAdTopDriver.layoutParams?.apply {
            // Only MarginLayoutParams carry margins; params of any other type are reassigned
            // unchanged.
            if (this is ViewGroup.MarginLayoutParams) {
                this.topMargin = 0
            }
        }
    }
}
