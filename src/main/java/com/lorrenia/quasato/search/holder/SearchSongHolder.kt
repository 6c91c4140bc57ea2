/*
 * Fills one song row in search results from a SearchBaseSongModel. The title is highlighted
 * against the search keyword and decorated with tags, the sing button label depends on the row
 * index, and the description falls back to the app name with an official icon. The cover is loaded
 * with rounded corners. Every view is written on each bind call, so a recycled row shows nothing
 * left over from the song it showed before.
 */
package com.lorrenia.quasato.search.holder

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.tag.MultiTagTextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.KtvSourceHelper
import com.lorrenia.quasato.search.model.SearchBaseSongModel
import com.lorrenia.quasato.util.SongTagHelper

class SearchSongHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mIvIcon: ImageView by bindView(R.id.iv_icon)

    val mTvSong: MultiTagTextView by bindView(R.id.tv_song)

    val mTvSinger: TextView by bindView(R.id.tv_singer)

    val mTvDes: TextView by bindView(R.id.tv_des)

    val mBtSing: QuasaToButton by bindView(R.id.lyt_sing)

    val mIvFree: ImageView by bindView(R.id.iv_free)

    fun bind(model: SearchBaseSongModel, keyword: String?, index: Int) {
        val item = model.value
        // Text size, typeface and color are set on every bind so a reused row starts from these
        // values.
        mTvSong.setTextSize(15f)
        mTvSong.setTypeFace(Typeface.DEFAULT)
        mTvSong.setTextColor(ResourceUtils.getColor(R.color.search_result_song_title_text_color))
        // An empty title clears the text instead of leaving the previous row's title in a reused
        // view.
        if (!TextUtils.isEmpty(item.title)) {
            mTvSong.text = StringUtils.highlightKeyword(item.title, keyword,
                R.color.control_tray_control, false)
        } else {
            mTvSong.text = ""
        }
        SongTagHelper
            .applyTags(mTvSong,
                item.is_vip,
                item.token_price,
                item.hd,
                item.showScore,
                item.isSupoortCorrectAudio,
                item.isLimitFree)

        mBtSing.style = QuasaToButton.Style.gray

        // The button label is chosen from the row index: the queue wording when KtvSourceHelper
        // reports a party room source for that index, otherwise the plain sing label.
        if (KtvSourceHelper.isFromPartyRoom(index)) {
            mBtSing.setText(R.string.party_room_button_queue)
        } else {
            mBtSing.setText(R.string.sing)
        }

        mTvSinger.text = item.artist

        // With a description, the uploader icon is shown beside it; without one, the app name and
        // the official icon take its place.
        if (!TextUtils.isEmpty(item.description)) {
            mTvDes.text = item.description
            mTvDes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_song_uploader, 0, 0, 0)
        } else {
            mTvDes.setText(R.string.app_name)
            mTvDes.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_song_official,
                0,
                0,
                0)
        }

        ImageLoader2.with(itemView.context)
            .load(item.cover_image)
            .error(R.drawable.song_place_holder)
            .placeholder(R.drawable.song_place_holder)
            .transform(RoundedCorners(DensityUtils.dp2px(2f)))
            .into(mIvIcon)

        // The free badge is visible only when isUnlockVipSongPlayad is true and is hidden with
        // GONE otherwise.
        mIvFree.visibility = if (item.isUnlockVipSongPlayad) View.VISIBLE else View.GONE
    }
}
