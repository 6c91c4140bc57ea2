/*
 * Groups the room-extra presenter and view. The presenter loads extra room data, optionally as a
 * swipe refresh, and reports whether the data is loaded. The view receives the data, a room and
 * seat id pair, and a done signal.
 */
package com.lorrenia.voicex.callback

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.ktv.bean.RoomExtraBean

class RoomExtraContract {


    abstract class RoomExtraPresenter : BasePresenter<RoomExtraView>() {
        abstract fun loadRoomExtra(swipeRefresh: Boolean)
        abstract fun isRoomExtraLoaded(): Boolean
    }

    interface RoomExtraView : MvpView {

        fun showRoomExtra(roomExtraBean: RoomExtraBean)

        fun showRoomExtraPair(roomId: String, seatId: String)

        fun onRoomExtraDone()

    }

}
