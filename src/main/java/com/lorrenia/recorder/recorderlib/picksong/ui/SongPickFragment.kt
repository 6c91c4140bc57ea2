/*
 * Shows a pickable song list whose presenter reads from a PickSongCacheSource built from sourceUrl
 * and songId, and hands the song whose action is tapped to a SongSelectListener after logging the
 * click. createPresenter reads both fields, so they must be set before it runs, as create does on
 * a new instance; a null field is passed on as an empty string.
 */
package com.lorrenia.recorder.recorderlib.picksong.ui

import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.picksong.adapter.SongItemAdapter
import com.lorrenia.recorder.recorderlib.picksong.impl.PickSongPlayerPresenter
import com.lorrenia.recorder.recorderlib.picksong.presenter.SongSelectListener
import com.lorrenia.recorder.recorderlib.picksong.source.PickSongCacheSource

class SongPickFragment : AbstractSongListFragment()  {
    private var sourceUrl: String? = null
    private var songId: String? = null
    private var pickCallback: SongSelectListener? = null

    fun setPickCallback(callback: SongSelectListener?) {
        this.pickCallback = callback
    }

    override fun createPresenter(): PickSongPlayerPresenter = PickSongPlayerPresenter(PickSongCacheSource(sourceUrl ?: "", songId ?: ""))

    override fun showErrorMessage(error: String) {
        // Sets the warning background to transparent before the base class shows the error.
        contentContainer.setWarmingBackground(ResourceUtils.getColor(R.color.transparent))
        super.showErrorMessage(error)
    }

    override fun showNetworkError() {
        // Same transparent warning background as for a plain error message.
        contentContainer.setWarmingBackground(ResourceUtils.getColor(R.color.transparent))
        super.showNetworkError()
    }

    override fun showLoading() {
        // The loading state uses the empty background slot, not the warning one.
        contentContainer.setEmptyBackground(ResourceUtils.getColor(R.color.transparent))
        super.showLoading()
    }

    override fun onActionClick(song: SongItemAdapter.SongModel?) {
        // A null songId is written into the event name as "choose_song:null" by the string
        // template.
        EventLogger.getInstance().logClick("choose_song:$songId", "sing", null, null)
        // A null row or a row without a song passes null to the callback.
        pickCallback?.onSongSelected(song?.song)
    }

    companion object {
        fun create(source: String?, songId: String?, callback: SongSelectListener?): SongPickFragment {
            val fragment = SongPickFragment()
            fragment.setPickCallback(callback)
            fragment.sourceUrl = source
            fragment.songId = songId
            return fragment
        }
    }
}
