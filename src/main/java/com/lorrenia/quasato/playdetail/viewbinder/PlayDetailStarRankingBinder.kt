/*
 * Finds the ranking row's views once, wires their taps to whatever ItemCallback is current, and
 * rebuilds the three places from the star's users on each bind. A place with no user becomes a
 * default GiftRankBean shown as the placeholder picture. A tap on a place passes the list from the
 * latest bind along with the tapped index, so the callback sees the same entries as the screen.
 */
package com.lorrenia.quasato.playdetail.viewbinder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.playdetail.bean.GiftRankBean

/**
 * Binds a recording's star (its starlight and its top givers) into the gift ranking row: the
 * givers' places (empty places invite a gift), the starlight, a gift button and a "more" link.
 */
class PlayDetailStarRankingBinder(itemView: View) {

    interface ItemCallback {
        fun onGiftClick()

        fun onRankItemClick(list: List<GiftRankBean>?, index: Int)

        fun onStarClick()

        fun onMoreClick()
    }

    var callback: ItemCallback? = null

    private val starLight: TextView = itemView.findViewById(R.id.play_detail_star_light)
    private val places: List<ImageView> = listOf(
        itemView.findViewById(R.id.play_detail_rank_1),
        itemView.findViewById(R.id.play_detail_rank_2),
        itemView.findViewById(R.id.play_detail_rank_3)
    )
    private var ranks: List<GiftRankBean> = emptyList()

    init {
        itemView.findViewById<View>(R.id.play_detail_rank_gift).setOnClickListener { callback?.onGiftClick() }
        itemView.findViewById<View>(R.id.play_detail_rank_more).setOnClickListener { callback?.onMoreClick() }
        starLight.setOnClickListener { callback?.onStarClick() }
        places.forEachIndexed { index, view ->
            view.setOnClickListener { callback?.onRankItemClick(ranks, index) }
        }
    }

    fun bind(star: Recordings.StarBean?) {
        // No star, or no starlight, shows 0.
        starLight.text = (star?.starlight ?: 0L).toString()
        // There are always three entries, one per place; for example, two users fill places 0 and
        // 1 and leave place 2 as the default.
        ranks = places.indices.map { index ->
            GiftRankBean().apply {
                userModel = star?.users?.getOrNull(index)
                isDefault = userModel == null
            }
        }
        ranks.forEachIndexed { index, rank ->
            val view = places[index]
            if (rank.isDefault) {
                // A default place gets the placeholder set directly instead of through the image
                // loader.
                view.setImageResource(R.drawable.singer_place_holder)
            } else {
                ImageLoader2.with(view).load(rank.userModel?.avatar).placeholder(R.drawable.singer_place_holder).into(view)
            }
        }
    }
}
