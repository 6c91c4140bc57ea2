/*
 * A music tweet holder that also shows an image strip. A locally added item shows one photo built
 * from the recording's cover image; any other item shows its MV photos. The strip is hidden when
 * there is nothing to show.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.element.image.ElementItemClickListener
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.view.TrendAudioImagesElement

class AudioImagesViewHolder(itemView: View, isOwnProfile: Boolean, sourceTag: String?) :
    TrendMusicTweetViewHolder(itemView, isOwnProfile, sourceTag) {

    /**
     * Read during bind, so it must be set before bind runs; setting it later takes effect only at
     * the next bind.
     */
    private var itemClickListener: ElementItemClickListener? = null

    override fun bind(model: TrendTweetMusicViewModel) {
        super.bind(model)
        val userAlbumPhotos = if (model.isLocalAddedItem) {
            mutableListOf<UserAlbum.UserAlbumPhoto>().apply {
                // One entry is always added for a local item, even when the cover URL is null, so
                // the strip stays visible.
                add(UserAlbum.UserAlbumPhoto().apply {
                    cloudUrl = model.theMusic?.recording?.cover_image
                })
            }
        } else {
            model.mvPhotos?.items ?: mutableListOf()
        }
        if (userAlbumPhotos.size > 0) {
            eleImages.setData(userAlbumPhotos)
            eleImages.setOnItemClickListener(itemClickListener)
            eleImages.visibility = View.VISIBLE
        } else {
            eleImages.visibility = View.GONE
        }
    }

    fun setOnItemClickListener(onItemClickListener: ElementItemClickListener) {
        itemClickListener = onItemClickListener
    }

    private val eleImages: TrendAudioImagesElement by bindView(R.id.ele_images)

}
