package com.lorrenia.livelib.room.view

import android.content.Context
import com.lorrenia.livelib.R
import com.lorrenia.livelib.room.delegate.LiveRoomPresenter

/** The live room's bottom bar for its host: the drawer menu and the callers' button. */
class BroadcasterDrawerView(context: Context, delegate: LiveRoomPresenter?) : LiveDrawerView(context, null, 0, delegate) {
    override fun getLayoutId(): Int = R.layout.live_drawer_broadcaster
}
