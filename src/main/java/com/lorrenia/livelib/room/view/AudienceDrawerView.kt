package com.lorrenia.livelib.room.view

import android.content.Context
import com.lorrenia.livelib.R
import com.lorrenia.livelib.room.delegate.LiveRoomPresenter

/** The live room's bottom bar for a viewer: the drawer menu and the call button. */
class AudienceDrawerView(context: Context, delegate: LiveRoomPresenter?) : LiveDrawerView(context, null, 0, delegate) {
    override fun getLayoutId(): Int = R.layout.live_drawer_audience
}
