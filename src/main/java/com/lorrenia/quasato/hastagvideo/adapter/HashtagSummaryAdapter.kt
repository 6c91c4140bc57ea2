package com.lorrenia.quasato.hastagvideo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.LoadMoreComponent
import com.lorrenia.common.component.LoadingItemComponent
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.hastagvideo.holder.HashtagViewHolder
import com.lorrenia.quasato.hastagvideo.model.HashtagSummaryViewModel
import com.lorrenia.quasato.view.presenter.BindingAdapter
import com.quavarex.lego.d_2

/**
 * The hashtag square's list (HashtagSummaryFragment): a row for each hashtag, then the loading or
 * no-more row that its presenter adds.
 */
class HashtagSummaryAdapter(extra: Any?) : BindingAdapter(extra) {
    init {
        a(HashtagRow())
        a(LoadingItemComponent())
        a(LoadMoreComponent())
        a(CommonFooterComponent())
    }

    /**
     * A hashtag: its name, its NEW or HOT tag, how many posts use it and the pictures of up to three
     * of them; a tap opens the hashtag's page (its action address).
     */
    class HashtagRow : d_2<HashtagViewHolder, HashtagSummaryViewModel>() {
        override fun a(parent: ViewGroup): HashtagViewHolder =
            HashtagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hashtag_summary, parent, false))

        override fun a(holder: HashtagViewHolder, model: HashtagSummaryViewModel) {
            holder.hashtagTvName.text = model.title
            holder.hashtagTvTag.visibility = if (model.tagStyle == HashtagSummaryViewModel.STYLE_TAG_NONE) View.GONE else View.VISIBLE
            holder.hashtagTvTag.setText(if (model.tagStyle == HashtagSummaryViewModel.STYLE_TAG_HOT) R.string.hashtag_tag_hot else R.string.hashtag_tag_new)
            holder.hashtagTvNum.text = holder.itemView.resources.getString(R.string.hashtag_posts_num, model.topicNum ?: 0L)
            val pictures = model.tweetBeans.orEmpty().mapNotNull { it.images?.firstOrNull()?.url }
            val slots = listOf(holder.hashtagCvPic1 to holder.hashtagIvPic1, holder.hashtagCvPic2 to holder.hashtagIvPic2,
                holder.hashtagCvPic3 to holder.hashtagIvPic3)
            holder.hashtagLlPics.visibility = if (pictures.isEmpty()) View.GONE else View.VISIBLE
            slots.forEachIndexed { i, (card, image) ->
                card.visibility = if (i < pictures.size) View.VISIBLE else View.INVISIBLE
                if (i < pictures.size) ImageLoader2.with(image).load(pictures[i]).into(image)
            }
            holder.itemView.setOnClickListener { UrlRouter.openUrl(it.context, model.actionUrl) }
        }
    }
}
