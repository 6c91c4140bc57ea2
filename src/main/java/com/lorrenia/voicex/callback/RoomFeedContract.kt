/*
 * Pairs a presenter that loads the room feed with a view that receives the all-room response. The
 * swipeRefresh flag is handed back with the result so the view can tell refresh loads apart.
 */
package com.lorrenia.voicex.callback

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.voicex.bean.AllRoomResponse

class RoomFeedContract {
    abstract class RoomFeedPresenter : BasePresenter<RoomFeedView>() {

        abstract fun loadRoomFeed(swipeRefresh: Boolean)

    }

    interface RoomFeedView : MvpView {
        fun onAllRoomLoaded(allRoom: AllRoomResponse, swipeRefresh: Boolean)
    }
}
