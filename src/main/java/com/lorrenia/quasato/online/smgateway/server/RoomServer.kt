/*
 * Base class for a room that rides on the shared gateway connection. Subclasses supply the room
 * type, client version, sync request source and the onRoomReady step. startServer builds a
 * RoomSyncClient and then connects; GatewayServer hands that sync client to the gateway as the
 * room's packet listener. It later calls onLoginSucceed, which leads to onRoomReady. Subclasses
 * start the optional heartbeat with a room token. stopServer and onKicked stop the heartbeat and
 * sync, then either detach from the shared connection or close it.
 */
package com.lorrenia.quasato.online.smgateway.server

import android.text.TextUtils
import com.lorrenia.framework.smgateway.callback.PacketListener
import com.lorrenia.framework.smgateway.callback.RequestCallback
import com.lorrenia.framework.smgateway.heartbeat.HeartBeat
import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.online.bean.GatewayResponseBean
import com.lorrenia.quasato.online.event.RoomServerStopEvent
import com.lorrenia.quasato.online.smgateway.GlobalGatewayManager
import com.lorrenia.quasato.online.smgateway.RoomSyncClient
import com.lorrenia.quasato.online.smgateway.bean.command.SystemCommand
import com.lorrenia.quasato.online.smgateway.request.BaseRoomRequest
import com.lorrenia.quasato.onlinelib.R
import com.lorrenia.quasato.user.UserManager

/**
 * 一个创建房间或则房间信息的包装
 */
abstract class RoomServer(var roomId: Long) : RoomSyncClient.RoomListener(), GatewayServer.RoomServerCallback {

	/**
	 * At most one heartbeat runs, because startHeartbeat stops the previous one first.
	 */
	protected var heartbeatRequest: HeartBeat? = null

	/**
	 * GatewayServer writes this tag. disconnect closes the client only while the tag equals the
	 * client id.
	 */
	override var clientTag: String? = null

	abstract fun getRoomType(): Int

	abstract fun getClientVersion(): Int

	/**
	 * Created in startServer and set to null in resetGateway. Because getGatewayListener returns
	 * it, a later bind after a reset passes a null listener.
	 */
	private var roomSyncManager: RoomSyncClient? = null

	private val tag: String = RoomServer::class.java.simpleName

	open fun startServer(host: String, port: Int, roomGroup: Int) {
		Logger2.log(tag, "startServer roomId: $roomId, roomType: ${getRoomType()}")
		// The sync client must exist before connect, because connect immediately asks
		// getGatewayListener for it.
		initRoomSyncManager()
		GatewayServer.connect(this, host, port, roomGroup)
	}

	private fun initRoomSyncManager() {
		Logger2.log(tag, "initRoomSyncManager roomId: $roomId, roomType: ${getRoomType()}")
		roomSyncManager = RoomSyncClient(getRoomType())
		roomSyncManager?.apply {
			setListener(this@RoomServer)
			setDataSource(createSyncListener())
		}
	}

	protected abstract fun createSyncListener(): BaseRoomRequest

	/**
	 * 退出房间或则链接
	 */
	open fun stopServer() {
		Logger2.log(tag, "stopServer roomId: $roomId, roomType: ${getRoomType()}")
		resetGateway()
		// With keep-connection on, the client stays open, only this callback detaches, and a
		// RoomServerStopEvent is posted. Otherwise the connection is closed if this room owns it.
		if (GlobalGatewayManager.isKeepConnection()) {
			GatewayServer.unbindCallback(this)
			RxBus.instance.post(RoomServerStopEvent())
		} else {
			GatewayServer.disconnect(this)
		}
	}

	/**
	 * 被踢出房间
	 */
	open fun onKicked() {
		// A kick always closes the connection this room owns, whatever keep-connection says.
		resetGateway()
		GatewayServer.disconnect(this)
	}

	/**
	 * 开始同步房间的状态
	 */
	fun startSync(mode: Int) {
		Logger2.log(tag, "startSyncRoomMsg roomId: $roomId, roomType: ${getRoomType()}")
		roomSyncManager?.apply {
			// The room id is set before the mode, and both are set before start.
			setRoomId(roomId)
			setMode(mode)
			start()
		}
	}

	/**
	 * 设置增量同步的RoomId
	 */
	fun setSyncVersion(versionClock: Long) {
		// The version clock goes through setRoomId, the same setter startSync uses for roomId.
		roomSyncManager?.setRoomId(versionClock)
	}

	/**
	 * 结束拉取房间的状态信息
	 */
	fun stopRoomSync() {
		roomSyncManager?.reset()
	}

	/**
	 * 获取房间同步状态，返回0，就是房间次房间还没有同步
	 */
	fun getSyncState(): Int {
		// Returns 0 when no sync client exists.
		return roomSyncManager?.getMode() ?: 0
	}

	override fun getGatewayListener(): PacketListener? {
		return roomSyncManager
	}

	override fun onLoginSucceed() {
		Logger2.log(tag, "onLoginSucceed roomId: $roomId, roomType: ${getRoomType()}")
		onRoomReady()
	}

	override fun onDisconnect(code: Int, message: String?) {
		stopHeartbeat()
		// The sync client is stopped but kept, unlike resetGateway, which releases it and drops
		// the reference.
		roomSyncManager?.stop()
	}

	override fun onError(code: Int, message: String?) {
	}

	override fun onReset() {
	}

	override fun onReplaced() {
	}

	protected abstract fun onRoomReady()

	open fun resetGateway() {
		Logger2.log(tag, "resetGateway roomId: $roomId, roomType: ${getRoomType()}")
		stopHeartbeat()
		roomSyncManager?.release()
		roomSyncManager = null
		// GatewayServer.reset only acts if this room is still the current callback.
		GatewayServer.reset(this)
	}

	open fun onSyncError(code: Int, msg: String) {
	}

	fun getErrorTips(errorCode: Int): String {
		val defaultTip = ResourceUtils.getString(R.string.online_join_room_error_comm_tip_748)
		return getErrorMessage(errorCode, defaultTip)
	}

	fun getErrorMessage(errorCode: Int, defaultTips: String): String {
		try {
			// Error text comes from the cached gateway_info code list, keyed by the code as a
			// string; for example, code 5 looks up "5". A missing entry, an empty msg or any
			// exception falls back to defaultTips.
			val gatewayResponse: GatewayResponseBean? = CacheStore.getInstance().get("gateway_info", GatewayResponseBean::class.java)
			val info = gatewayResponse?.data?.codeList?.get(errorCode.toString())
			val msg = info?.msg ?: ""
			return if (TextUtils.isEmpty(msg)) defaultTips else msg
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return defaultTips
	}

	override fun onSystemCommand(systemCommand: SystemCommand) {
		super.onSystemCommand(systemCommand)
		// type 为 1 且指向当前用户时，被踢出房间
		if (systemCommand.type == 1) {
			// The ids are compared as Long. With no known user id, the right side is null and the
			// check never matches.
			if (systemCommand.uid == UserManager.getUserId()?.toLong()) {
				onKicked()
			}
		}
	}

	protected fun startHeartbeat(roomToken: String) {
		stopHeartbeat()
		Logger2.log(tag, "startHeartbeat roomId: $roomId, roomType: ${getRoomType()}")
		// The heartbeat comes from the current client's sender. With no client it stays null, and
		// no beat starts.
		heartbeatRequest = GatewayServer.getClient()?.sender?.also {
			it.setName(this::class.java.simpleName)
			it.setPayload(buildHeartbeatRequest(getRoomType(), roomToken, getClientVersion()))
			// heartbeatListener below is registered with the same message type.
			it.setType(33554691)
			// The interval is in seconds: 20 by default, and subclasses may override it.
			it.setIntervalSeconds(getHeartbeatInterval())
			it.getListeners().add(heartbeatListener)
			it.startBeat()
		}
	}

	/**
	 * Serializes a protobuf HeartbeatRequest whose header carries only the room type.
	 */
	protected fun buildHeartbeatRequest(roomType: Int, token: String, clientVersion: Int): ByteArray {
		val header = GatewayProto.ProtoRequestHeader.newBuilder().apply {
			roomTypeValue = roomType
		}.build()
		return GatewayProto.HeartbeatRequest.newBuilder().apply {
			this.header = header
			this.token = token
			this.clientVersion = clientVersion
		}.build().toByteArray()
	}

	open fun getHeartbeatInterval() = 20
	/**
	 * Built once per room. Failures go to onSyncError, and successes are ignored.
	 */
	private val heartbeatListener = HeartBeat.ListenerHolder(object : RequestCallback() {

		override fun onSuccess(bs: ByteArray?, messageType: Int) {
		}

		override fun onFailure(code: Int, msg: String) {
			this@RoomServer.onSyncError(code, msg)
		}
	}, 33554691)

	/**
	 * 中断心跳
	 */
	protected fun stopHeartbeat() {
		Logger2.log(tag, "stopHeartbeat roomId: $roomId, roomType: ${getRoomType()}")
		// The heartbeat is reset and then dropped, so the next startHeartbeat takes a fresh sender
		// from the client.
		heartbeatRequest?.reset()
		heartbeatRequest = null
	}
}
