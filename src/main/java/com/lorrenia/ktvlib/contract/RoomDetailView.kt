/*
 * View contract for a room detail screen: render a RoomBean, or finish the screen.
 */
package com.lorrenia.ktvlib.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.ktv.bean.RoomBean

interface RoomDetailView : MvpView {
    /**
     * 显示房间
     */
    fun showRoom(room: RoomBean)

    /**
     * 结束房间
     */
    fun finish()
}
