/*
 * Single-item ad template built on R.layout.ad_new_sing_google. When BaseAdView's init calls
 * bindViews, bindViews fills the icon, headline, body and action references from ad_icon,
 * ad_headline, ad_content and ad_action.
 */
package com.lorrenia.quasato.nativead.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.quasato.ad.R

class NewSingAdView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyle: Int = 0) : BaseAdView(context, attrs, defStyle) {

    /**
     * These are lateinit because bindViews assigns them during the superclass init. A property
     * initializer here would run afterwards and overwrite the assigned views.
     */
    private lateinit var adIcon:  ImageView
    private lateinit var headline: TextView
    private lateinit var body: TextView
    private lateinit var action: TextView
    /**
     * Converts 4 dp to pixels. This initializer runs only after bindViews has already executed.
     */
    private var padding = DensityUtils.dp2px(4f)

    override fun getAdViewResId(): Int {
        return R.layout.ad_new_sing_google
    }

    override fun bindViews(layout: View) {
        adIcon = layout.findViewById(R.id.ad_icon)
        headline = layout.findViewById(R.id.ad_headline)
        body =  layout.findViewById(R.id.ad_content)
        action = layout.findViewById(R.id.ad_action)
    }
}
