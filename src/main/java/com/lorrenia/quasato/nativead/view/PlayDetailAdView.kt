/*
 * Play-detail ad template built on R.layout.ad_play_detail_google. bindViews, called from
 * BaseAdView's init, caches the icon, headline, body, action and image views. The body text comes
 * from ad_body rather than the ad_content id that the single-item templates use.
 */
package com.lorrenia.quasato.nativead.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.quasato.ad.R

class PlayDetailAdView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyle: Int = 0) : BaseAdView(context, attrs, defStyle) {

    private lateinit var adIcon: ImageView
    private lateinit var headline: TextView
    private lateinit var body: TextView
    private lateinit var action: TextView
    private lateinit var adImage: ImageView

    override fun getAdViewResId(): Int = R.layout.ad_play_detail_google

    /**
     * If an id is missing, findViewById returns null and assigning it to a non-null lateinit
     * throws a NullPointerException while the view is being constructed.
     */
    override fun bindViews(layout: View) {
        adIcon = layout.findViewById(R.id.ad_icon)
        headline = layout.findViewById(R.id.ad_headline)
        body = layout.findViewById(R.id.ad_body)
        action = layout.findViewById(R.id.ad_action)
        adImage = layout.findViewById(R.id.ad_img)
    }

}
