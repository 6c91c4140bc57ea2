/*
 * Keeps at most one PK view in the given container while the PK manager reports a PK. The delegate
 * registers with the manager when it is built, creates the view on the first show and passes score
 * updates into it. It removes the view on hide, PK end, PK stop, live finish, reset and destroy.
 * The show/hide pair sets the container's visibility, and the keyboard handlers set its vertical
 * offset.
 */
package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.lorrenia.livelib.bean.PkNotifyBean
import com.lorrenia.livelib.room.pk.LivePkException
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.livelib.room.pk.PkCallback
import com.lorrenia.livelib.room.pk.PkViewCallback
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback
import com.lorrenia.livelib.room.view.LiveRoomPkView
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/**
 * The live room's PK area: while the PK manager shows a PK, its view (LiveRoomPkView) stands in
 * [container], with the scores as they come; it moves up over an open keyboard and goes when the
 * PK or the live ends.
 */
class LiveRoomPkDelegate(activity: Activity, callback: LiveRoomCallback?, private val container: ViewGroup) :
    LiveRoomPresenter(activity, callback), PkViewCallback {

    private var pkView: LiveRoomPkView? = null

    init {
        // Registration happens at construction, so callbacks can arrive before any view exists;
        // destroy is where the delegate is taken off again.
        LivePkManager.instance.addListener(this)
    }

    fun onKeyboardOpened(height: Int) {
        // Lifts the container by exactly the keyboard's height, e.g. height 800 gives translationY
        // -800f; onKeyboardClosed puts it back at 0.
        container.translationY = -height.toFloat()
    }

    fun onKeyboardClosed() {
        container.translationY = 0f
    }

    fun onLiveFinish() {
        onHidePkView()
    }

    fun reset() {
        // Unlike onLiveFinish, reset also has the manager release its PK, after the view is
        // already gone.
        onHidePkView()
        LivePkManager.instance.releasePk()
    }

    override fun onShowPkView() {
        // Repeated show calls reuse the one view and only make the container visible again.
        if (pkView == null) {
            val view = LiveRoomPkView(container.context, null, 0, false)
            container.addView(view)
            pkView = view
        }
        container.visibility = View.VISIBLE
    }

    override fun onHidePkView() {
        // With no view this only hides the container, so the end, stop, finish and destroy paths
        // can all call it repeatedly.
        pkView?.let {
            it.destroy()
            container.removeView(it)
        }
        pkView = null
        container.visibility = View.GONE
    }

    override fun onScoreBoardUpdate(pkRoomId: Long, roomId: Long, score: Long, totalScore: Long) {
        // The second value is the other side's share, e.g. score 300 of total 1000 passes 300 and
        // 700; nothing happens while no view is shown.
        pkView?.updateScore(score, totalScore - score)
    }

    override fun onPkEnd(bean: PkNotifyBean?) {
        onHidePkView()
    }

    override fun onPkStopped() {
        onHidePkView()
    }

    override fun onUserJoined(user: UserInfo, teamId: Int) {}

    override fun onPkError(e: LivePkException) {}

    override fun onPkCallbackRequested(callback: PkCallback?) {}

    override fun onPkRoundStart(bean: PkNotifyBean) {}

    override fun onPkRoundEnd(bean: PkNotifyBean?) {}

    override fun onPkPunishment(bean: PkNotifyBean?) {}

    override fun onPkNotify(bean: PkNotifyBean) {}

    override fun onTopRankChanged(topRank: PkNotifyBean.TopRank?, highlight: PkNotifyBean.TopRank?, desc: String?) {}

    override fun onTeamChanged(pkRoomId: Long, roomId: Long, play: Long, anchor: Boolean) {}

    override fun destroy() {
        // The listener goes first, so a later show callback cannot build a view after teardown.
        LivePkManager.instance.removeListener(this)
        onHidePkView()
        super.destroy()
    }
}
