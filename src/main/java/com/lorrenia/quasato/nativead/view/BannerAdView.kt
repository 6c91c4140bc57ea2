/*
 * Banner ad template. BaseAdView inflates R.layout.ad_banner_google through getAdViewResId, and
 * bindViews looks up no child views.
 */
package com.lorrenia.quasato.nativead.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.lorrenia.quasato.ad.R

class BannerAdView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyle: Int = 0): BaseAdView(context, attrs, defStyle) {

    /**
     * Called from BaseAdView's init, before this subclass's own initializers run, so it must not
     * rely on instance fields.
     */
    override fun getAdViewResId(): Int = R.layout.ad_banner_google

    override fun bindViews(layout: View) {
    }

    fun updateVisibility() {
        if (visibility != View.INVISIBLE) {
            if (visibility == View.GONE) {
            }
        }
    }

    fun release() {
    }

    fun refreshVisibility() {
        if (visibility != View.INVISIBLE) {
            if (visibility == View.GONE) {
            }
        }
    }


}
