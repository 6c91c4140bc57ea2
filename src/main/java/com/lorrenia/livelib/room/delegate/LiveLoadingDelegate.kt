package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.view.View
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback

/**
 * The live room's loading cover, shown while the live's stream starts and hidden when it plays;
 * it holds the video call's guide area too.
 */
class LiveLoadingDelegate(activity: Activity, callback: LiveRoomCallback?) : LiveRoomPresenter(activity, callback) {

    private var guideView: View? = null

    fun bindGuideView(view: View?) {
        guideView = view
    }

    fun startLoading() {
        guideView?.visibility = View.GONE
        show()
    }

    override fun destroy() {
        guideView = null
        super.destroy()
    }
}
