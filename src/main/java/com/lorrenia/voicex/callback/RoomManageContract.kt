/*
 * Contract for updating a room's management settings by room id and an optional password, with the
 * view getting an Int result and a done callback.
 */
package com.lorrenia.voicex.callback

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

class RoomManageContract {

    abstract class RoomManagePresenter : BasePresenter<RoomManageView>() {

        abstract fun updateRoomManage(roomId: Long, pwd: String?)

        /**
         * Of the presenters here, only this one overrides getViewClass, and it returns the view
         * interface's class.
         */
        override fun getViewClass(): Class<*>? {
            return RoomManageView::class.java
        }

    }

    interface RoomManageView : MvpView {
        fun onRoomManageResult(result: Int)

        fun onRoomManageDone()
    }

}
