/*
 * Base class for the ad templates. Its init inflates the layout named by the subclass's
 * getAdViewResId and reads the shared ad_view and ad_source children. It then calls the subclass's
 * bindViews so the subclass can look up its own views, and adds the inflated layout as this view's
 * child. Both abstract methods run from this init, before any subclass field initializer.
 */
package com.lorrenia.quasato.nativead.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrenia.quasato.ad.R
import com.lorrenia.quasato.nativead.bean.NativeAdBean

/**
 * 广告模板View
 *
 */
abstract class BaseAdView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    open var adSource: TextView? = null
    var adView: View? = null
    open var mAdClose: ImageView? = null
    var onCloseListener: OnCloseListener? = null
    var mMuteListener: MuteListener? = null

    init {
        // With a null root, the inflated root's layout_ attributes are dropped, so addView
        // attaches it with RelativeLayout's default params.
        val layout = inflate(context, getAdViewResId(), null)
        // findViewById returns null when the layout has no such id, so templates without these ids
        // leave adView and adSource null.
        adView = layout.findViewById(R.id.ad_view)
        adSource = layout.findViewById(R.id.ad_source)
        layout?.let {
            bindViews(it)
            addView(it)
        }
    }

    abstract fun getAdViewResId(): Int
    internal abstract fun bindViews(layout: View)
    /**
     * 绑定广告参数
     * @param adData
     */
    fun bindAd(adData: NativeAdBean) {
    }

    interface OnCloseListener {
        fun onClose()
    }

    interface MuteListener {
        fun onMute(mute: Boolean)
    }

}
