/*
 * Shows a repost attachment as a title, a content line and an image inside a LinearLayout. The
 * layout is inflated into this view in init, and the three child views are bound by id from it.
 * setData then either hides the whole view for null data or fills the children.
 */
package com.lorrenia.quasato.lofter.composer.repost

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.lofter.composer.base.ComposerItemView

@SuppressLint("CheckResult")
class RepostElementView
@JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr), ComposerItemView<RepostData> {

    val type: Int
        get() = 5

    init {
        // attachToRoot is true, so the layout's children become children of this view, and the
        // bindView lookups below can find them by id.
        LayoutInflater.from(context).inflate(R.layout.layout_repost_element_view, this, true)
    }

    val ivImage: ImageView by bindView(R.id.iv_image)

    val tvTitle: TextView by bindView(R.id.tv_title)

    val tvContent: TextView by bindView(R.id.tv_content)


    override fun setData(data: RepostData?) {
        if (data == null) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            HashTagUtils.setHashTagText(data.title, tvTitle)
            HashTagUtils.setHashTagText(data.content, tvContent)
            // The song placeholder is shown while the image loads and again if loading fails. A
            // loaded image cross-fades in over 200 ms and is center-cropped.
            ImageLoader2.with(ivImage)
                    .load(data.imageUrl)
                    .placeholder(R.drawable.song_place_holder)
                    .error(R.drawable.song_place_holder)
                    .transition(DrawableTransitionOptions().crossFade(200))
                    .centerCrop()
                    .into(ivImage)
        }

    }

    override fun clear() {

    }
}
