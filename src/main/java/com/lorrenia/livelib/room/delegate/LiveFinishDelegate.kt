package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveExitBean
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback
import com.lorrenia.livelib.room.view.RoomSwitchView
import com.lorrenia.quasato.live.manager.LiveManager

/**
 * The page that a live room shows once its live has ended or the user was put out of it: the host
 * and why, on a page that drags to the next or the previous live like the room's own.
 */
class LiveFinishDelegate(activity: Activity, callback: LiveRoomCallback?) : LiveRoomPresenter(activity, callback) {

    @JvmField
    val switchView = RoomSwitchView(activity)
    private val reasonView: TextView
    private val hostView: TextView

    init {
        LayoutInflater.from(activity).inflate(R.layout.live_room_finish_layout, switchView, true)
        reasonView = switchView.findViewById(R.id.live_finish_reason)
        hostView = switchView.findViewById(R.id.live_finish_host)
        bindView(switchView)
        hide()
    }

    fun show(bean: LiveExitBean) {
        update(bean)
        // the host's live ends on the server with it
        if (LiveManager.isPublisher()) {
            LiveApiRepository.stopLive(getLiveId(), EmptyObserver())
        }
        val root = activity?.findViewById<ViewGroup>(R.id.fram_room_root)
        if (root != null && switchView.parent == null) {
            // over the room's layers, under its quit (raised over them all)
            root.addView(switchView)
        }
        show()
    }

    fun update(bean: LiveExitBean) {
        reasonView.setText(if (bean.banned) R.string.live_finish_banned else R.string.live_finish_ended)
        hostView.text = getLiveModel()?.creator?.stageName ?: ""
    }

    /** The lives to go on to are the room's next and previous ones, which the page refreshes. */
    fun loadRecommend() {
        sendLiveMessageWhat(87)
    }

    override fun onHide() {
        (switchView.parent as? ViewGroup)?.removeView(switchView)
    }

    override fun destroy() {
        onHide()
        switchView.release()
        super.destroy()
    }
}
