package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.os.Message
import android.view.View
import com.lorrenia.livelib.listener.LiveSignalListener
import com.lorrenia.livelib.room.server.CallSignalManager
import com.lorrenia.livelib.room.server.LiveRoomServer
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback

/**
 * The live room's session on its room gateway: the room's server (LiveRoomServer) started at the
 * live's gateway address ("ip:port" and group) for the live's room, its signals handed to the page,
 * its chat, state and debug listeners, a refresh of the room's state, a rejoin and the leave. The
 * room's header shows once the room is joined, and hides while the gateway is lost.
 */
class RoomSessionDelegate(activity: Activity, callback: LiveRoomCallback?) : LiveRoomPresenter(activity, callback) {

    private var server: LiveRoomServer? = null
    private var headerView: View? = null
    private var messageListener: RoomDelegate.MessageListener? = null
    private var stateListener: LiveRoomServer.ConnectionStateListener? = null
    private var debugListener: RoomDelegate.DebugListener? = null

    private val headerState = object : LiveRoomServer.ConnectionStateListener {
        override fun onStateChanged(isConnect: Boolean, isLogin: Boolean, isJoinRoom: Boolean) {
            // the room's user list resets through the same onReset as a gateway login (connected, not
            // joined): only a join shows the header and only a lost connection hides it
            if (isJoinRoom || !isConnect) {
                headerView?.post { headerView?.visibility = if (isJoinRoom) View.VISIBLE else View.INVISIBLE }
            }
            stateListener?.onStateChanged(isConnect, isLogin, isJoinRoom)
        }
    }

    init {
        val model = getLiveModel()
        val address = model?.room_addr?.split(":")
        if (model != null && address != null && address.size == 2) {
            val room = LiveRoomServer(getLiveId(), activity as? LiveSignalListener)
            room.messageListener = messageListener
            room.stateListener = headerState
            CallSignalManager.setCurrent(room)
            server = room
            room.startServer(address[0], address[1].toIntOrNull() ?: -1, model.room_group?.toIntOrNull() ?: 0)
        }
    }

    fun bindHeaderView(view: View) {
        headerView = view
    }

    fun setListener(listener: RoomDelegate.MessageListener?) {
        messageListener = listener
        server?.messageListener = listener
    }

    fun setListener(listener: LiveRoomServer.ConnectionStateListener?) {
        stateListener = listener
    }

    fun setListener(listener: RoomDelegate.DebugListener?) {
        debugListener = listener
        server?.debugListener = listener
    }

    /** Hands the room's current state to the page again. */
    fun refresh() {
        server?.restoreRoomState()
    }

    /** Joins the live's room again (the user signed in anew, or the room switched to another live). */
    fun rejoin() {
        val room = server ?: return
        getLiveModel()?.let { room.switchRoom(room.roomId, it) }
    }

    override fun handleMessage(message: Message?) {
        // 7: the room entered another live (tapped in its list or swiped to), whose room the session joins in place of the last
        if (message?.what == 7) {
            rejoin()
        }
    }

    fun leaveRoom(callback: LiveRoomServer.RoomLeaveCallback?) {
        val room = server ?: return
        server = null
        if (CallSignalManager.getCurrent() === room) {
            CallSignalManager.setCurrent(null)
        }
        room.leaveRoom(callback)
    }

    override fun destroy() {
        leaveRoom(null)
        super.destroy()
    }
}
