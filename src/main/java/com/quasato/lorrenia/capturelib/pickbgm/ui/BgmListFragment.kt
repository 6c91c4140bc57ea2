/*
 * Shows one tab of background tracks and hands the chosen track to the callback given at
 * construction. A BgmPlayerPresenter over a BgmListDataSource built from tabKey and pickFrom loads
 * the list. The inherited list handling calls the hooks here, which log click and show events
 * under a page key built from pickFrom and then defer to BaseBgmFragment. The empty, error and
 * network states set the list's background to transparent before the base shows them.
 */
package com.quasato.lorrenia.capturelib.pickbgm.ui

import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter.SongModel
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmSelectListener
import com.quasato.lorrenia.capturelib.pickbgm.datasource.BgmListDataSource
import com.quasato.lorrenia.capturelib.pickbgm.impl.BgmPlayerPresenter
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils

/**
 * With no argument, callback is null and returnBgmResult does nothing with the chosen track.
 */
class BgmListFragment(private val callback: BgmSelectListener? = null) : BaseBgmFragment() {
    companion object Factory {
        /**
         * tabKey and pickFrom are set in apply right after construction; a fragment built through
         * the constructor alone keeps both null.
         */
        fun newInstance(tabKey: String?, from: String?, callback: BgmSelectListener?): BgmListFragment = BgmListFragment(callback).apply {
            this.tabKey = tabKey
            this.pickFrom = from
        }
    }

    private var tabKey: String? = null
    private var pickFrom: String? = null

    /**
     * The data source receives tabKey and pickFrom as they stand at this call, so newInstance must
     * already have set them.
     */
    override fun getPresenter(): BasePresenter<*> = BgmPlayerPresenter(BgmListDataSource(tabKey, pickFrom))

    override fun showEmpty() {
        // Only the "me" source replaces the empty message; other sources keep the base's text, but
        // every case gets a transparent background.
        if (pickFrom == "me") {
            listView.setEmptyViewMsg(ResourceUtils.getString(R.string.capture_lib_no_song_tip))
        }
        listView.setEmptyBackground(ResourceUtils.getColor(R.color.transparent))
        super.showEmpty()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun returnBgmResult(captureAudioModel: CaptureAudioModel) {
        callback?.onBgmSelected(captureAudioModel)
    }

    override fun onItemClicked(item: SongModel?) {
        if (dataList.contains(item)) return
        // The page key is a string template: pickFrom "me" gives "choose_sounds_me", and a null
        // pickFrom gives "choose_sounds_null".
        EventLogger.getInstance().logClick("choose_sounds_$pickFrom", "recording", "choose_sounds", buildTrackingParams(item))
        super.onItemClicked(item)
    }

    override fun onUseShootShow(item: SongModel?) {
        EventLogger.getInstance().logShow("choose_sounds_$pickFrom", "use_shoot", "choose_sounds", buildTrackingParams(item))
    }

    override fun onItemShow(item: SongModel?) {
        EventLogger.getInstance().logShow("choose_sounds_$pickFrom", "recording", "choose_sounds", buildTrackingParams(item))
    }

    override fun onCheckVideoShow(item: SongModel?) {
        EventLogger.getInstance().logShow("choose_sounds_$pickFrom", "check_video", "choose_sounds", buildTrackingParams(item))
    }

    override fun onCheckVideoClick(item: SongModel?) {
        // If buildTrackingParams returns null, ?.apply is skipped and the event is logged with no
        // params and no function key.
        EventLogger.getInstance().logClick("choose_sounds_$pickFrom", "button", "choose_sounds", buildTrackingParams(item)?.apply {
            this["function"] = "check_video"
        })
    }

    override fun onUseShootClick(item: SongModel?) {
        EventLogger.getInstance().logClick("choose_sounds_$pickFrom", "button", "choose_sounds", buildTrackingParams(item)?.apply {
            this["function"] = "use_shoot"
        })
    }


    override fun showErrorMessage(error: String) {
        listView.setWarmingBackground(ResourceUtils.getColor(R.color.transparent))
        super.showErrorMessage(error)
    }

    override fun showNetworkError() {
        listView.setWarmingBackground(ResourceUtils.getColor(R.color.transparent))
        super.showNetworkError()
    }

    /**
     * Arguments alternate key and value; a null songModel leaves all three values null instead of
     * failing.
     */
    private fun buildTrackingParams(songModel: SongModel?): MutableMap<String, Any?>? = CollectionUtils.mapOf(
        "recording_id", songModel?.id,
        "user_id", songModel?.userId,
        "index", songModel?.adapterPosition
    )


}
