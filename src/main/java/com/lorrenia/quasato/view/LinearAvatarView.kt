package com.lorrenia.quasato.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorrenia.quasato.R

/**
 * A row of small round avatars, each a little over the one before.
 */
class LinearAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val size = (24 * resources.displayMetrics.density).toInt()
    private val overlap = (6 * resources.displayMetrics.density).toInt()

    init {
        orientation = HORIZONTAL
    }

    fun setAvatarUrls(urls: List<String?>?) {
        removeAllViews()
        urls?.forEachIndexed { index, url ->
            val avatar = ImageView(context)
            addView(avatar, LayoutParams(size, size).apply { if (index > 0) marginStart = -overlap })
            Glide.with(avatar).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.player_avatar_placeholder))
                .into(avatar)
        }
    }
}
