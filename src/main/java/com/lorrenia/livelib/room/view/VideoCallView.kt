package com.lorrenia.livelib.room.view

import android.content.Context
import android.widget.LinearLayout

/**
 * The live room's call area: two call slots (the first and the second caller), each a
 * [RoomVideoCallView] of the page's kind (a viewer's, the host's or a caller's own), whose
 * listener hears their actions.
 */
class VideoCallView(context: Context, type: CallViewType, listener: RoomVideoCallView.RoomVideoCallListener?) : LinearLayout(context) {

    enum class CallViewType { AUDIENCE, ANCHOR, PARTICIPANT }

    private val index0 = RoomVideoCallView(context, type)
    private val index1 = RoomVideoCallView(context, type)

    init {
        orientation = VERTICAL
        index0.setRoomVideoCallListener(listener)
        index1.setRoomVideoCallListener(listener)
        addView(index0)
        addView(index1)
    }

    fun getIndex0(): RoomVideoCallView = index0

    fun getIndex1(): RoomVideoCallView = index1

    fun setType(type: CallViewType) {
        index0.type = type
        index1.type = type
    }

    /** Whether both slots hold a call. */
    fun isDualLayout(): Boolean = !index0.isNoneFlag() && !index1.isNoneFlag()
}
