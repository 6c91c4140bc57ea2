/*
 * View holder for one hashtag row. It exposes a name, tag and count text plus a preview area of
 * three numbered picture slots. Each property is a delegate that binds its view through bindView
 * using a layout id, so every id used here must exist in the layout this holder is given.
 */
package com.lorrenia.quasato.hastagvideo.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class HashtagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val hashtagTvName: TextView by bindView(R.id.hashtag_tv_name)

    val hashtagTvTag: TextView by bindView(R.id.hashtag_tv_tag)

    val hashtagTvNum: TextView by bindView(R.id.hashtag_tv_num)

    /**
     * Container for the three preview slots. Each numbered slot pairs a View with an ImageView
     * that uses the same number.
     */
    val hashtagLlPics: View by bindView(R.id.hashtag_ll_pics)

    val hashtagCvPic1: View by bindView(R.id.hashtag_cv_pic1)

    val hashtagIvPic1: ImageView by bindView(R.id.hashtag_iv_pic1)

    val hashtagCvPic2: View by bindView(R.id.hashtag_cv_pic2)

    val hashtagIvPic2: ImageView by bindView(R.id.hashtag_iv_pic2)

    val hashtagCvPic3: View by bindView(R.id.hashtag_cv_pic3)

    val hashtagIvPic3: ImageView by bindView(R.id.hashtag_iv_pic3)
}
