/*
 * A TrendMusicViewHolder variant for music in tweets. It does nothing when asked to bind like
 * state, and applies one visibility value to the cover, the play icon and the song name.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View

import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel

class TweetMusicHolder(itemView: View): TrendMusicViewHolder(itemView){

    override fun bindLikeState(
        model: TrendTweetMusicViewModel,
        recordingModel: RecordingBean?,
        holder: TrendMusicViewHolder
    ) {
    }

    /**
     * i is assigned straight to View.visibility, so it takes values such as View.VISIBLE or
     * View.GONE; a null holder is skipped.
     */
    override fun setContentVisibility(holder: TrendMusicViewHolder?, i : Int) {
        holder?.let {
            it.ivRecordingCover.visibility = i
            it.ivRecordingPlay.visibility = i
            it.txtSongName.visibility = i
        }
    }

}
