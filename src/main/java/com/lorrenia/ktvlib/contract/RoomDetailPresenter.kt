/*
 * Abstract presenter for a room detail screen bound to RoomDetailView, exposing the room's lock
 * state, a refresh call and the room id.
 */
package com.lorrenia.ktvlib.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class RoomDetailPresenter : BasePresenter<RoomDetailView>() {
    override fun getViewClass(): Class<RoomDetailView> = RoomDetailView::class.java

    /**
     * 检查房间是否有密码
     */
    abstract val isRoomLocked: Boolean

    /**
     * 加载房间
     */
    abstract fun refreshRoom()

    /**
     * 获取房间ID
     */
    abstract fun getRoomId(): Long
}
