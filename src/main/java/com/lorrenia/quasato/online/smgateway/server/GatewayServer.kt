/*
 * A process-wide singleton holds at most one gateway client and the one room callback that
 * currently owns it, so rooms can share a single connection. connect reuses the live client when
 * the group matches and the client is both logged in and connected. Otherwise it closes the old
 * client, then opens, configures and logs in a new one. Each room copies the client id into
 * clientTag, so disconnect closes only a client that room was bound to. As the client's
 * SessionListener, it saves the login token, refreshes credentials on connect, and forwards login
 * success, login failure and session resets to the current room callback.
 */
package com.lorrenia.quasato.online.smgateway.server

import android.text.TextUtils
import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.smgateway.GatewayClient
import com.lorrenia.framework.smgateway.GatewayConfig
import com.lorrenia.framework.smgateway.GatewayManager
import com.lorrenia.framework.smgateway.callback.PacketListener
import com.lorrenia.framework.smgateway.callback.SessionListener
import com.lorrenia.framework.smgateway.exception.GatewayCommonException
import com.lorrenia.framework.utils.showLongToast
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.log.AppLogger
import com.lorrenia.quasato.online.smgateway.event.TokenChangedEvent
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences

/**
 * 网关服务器
 */
object GatewayServer : SessionListener {

	private const val TAG = "GatewayServer"

	/**
	 * connect reads this system property and uses it only when it splits on ':' into exactly two
	 * parts.
	 */
	const val ADDRESS_SETTING = "gateway.address"

	/**
	 * The single shared client. It is null until the first connect, and becomes null again after
	 * disconnect closes it.
	 */
	private var gatewayClient: GatewayClient? = null
	//当前的房间信息
	private var currentRoomServer: RoomServerCallback? = null

	/**
	 * The group of the open client, where -1 means none. connect reuses the client only when the
	 * requested group equals this value.
	 */
	private var currentGroup: Int = -1

	fun getClient(): GatewayClient? {
		return gatewayClient
	}

	/**
	 * 链接到网关
	 * @param host 网关地址
	 * @param port 网关端口
	 * @param roomGroup 链接分组
	 * @param clientVersion 当前客户端版本，如果是0 代表没有特殊要求 ，其他数字代表 用指定的客户端标识
	 */
	fun connect(roomServer: RoomServerCallback, host: String, port: Int, roomGroup: Int, clientVersion: Int? = 0) {
		// Any exception here is sent to crash reporting and swallowed, so callers never see it.
		try {
			// When ktvOptTest is on, the caller's host, port and group are all replaced with
			// fixed values.
			val ktvOptTest = AppPreferences.instance.ktvOptTest
			// The setting gateway.address ("host:port") stands in for every gateway address, so that
			// local runs and tests reach the gateway on this machine.
			val setting = System.getProperty(ADDRESS_SETTING)?.split(":")?.takeIf { it.size == 2 }
			val host = setting?.get(0) ?: if (ktvOptTest) "203.0.113.10" else host
			// For example, a setting of "h:9000" gives host h and port 9000. A non-numeric port
			// throws, and the catch below handles it.
			val port = setting?.get(1)?.toInt() ?: if (ktvOptTest) 20000 else port
			val roomGroup = if (ktvOptTest) 200 else roomGroup
			// A null client counts as neither logged in nor connected, so connect builds a new
			// one.
			val loggedIn = gatewayClient?.isLoggedIn ?: false
			val connected = gatewayClient?.isConnected ?: false
			// If the group matches but the client is not fully up, this is reported as a caught
			// exception, and the else branch then replaces the client.
			if (currentGroup == roomGroup) {
				if (gatewayClient != null) {
					if (!loggedIn || !connected) {
						CrashReport.postCatchedException(GatewayCommonException("connect sc=$connected;ls=$loggedIn"))
					}
				}
			}
			//条件都成立才会不重新链接，直接使用现在的链接
			if (currentGroup == roomGroup && gatewayClient != null && (loggedIn && connected)) {
				if (AppPreferences.instance.developmentEnable) {
					showLongToast("不需要断开连接, group: $roomGroup")
				}
				AppLogger.log(TAG, "connect -- 不需要断开连接, group: $roomGroup, tag:${gatewayClient?.clientId}")
				// The previous callback is told it was replaced. This happens even when the same
				// callback connects again.
				currentRoomServer?.let {
					it.onReplaced()
				}

				// Copying the live client id into the new room lets that room's later disconnect
				// close this shared client.
				roomServer.clientTag = gatewayClient?.clientId
				currentRoomServer = roomServer
				gatewayClient?.dispatch(roomServer.getGatewayListener())
				// The client is already logged in, so no onLoggedIn will arrive; success is
				// signalled directly instead.
				notifyLoginSucceed()
			} else {
				if (AppPreferences.instance.developmentEnable) {
					showLongToast("新的连接, group: $roomGroup, host: $host, port: $port")
				}
				AppLogger.log(TAG, "connect -- 新的连接, group: $roomGroup, host: $host, port: $port")
				//关闭之前的链接
				gatewayClient?.let {
					GatewayManager.close(it)
					AppLogger.log(TAG, "connect -- close pre client")
				}
				currentGroup = roomGroup
				currentRoomServer = roomServer

				//新建链接
				val config: GatewayConfig = GatewayConfig.Builder()
						.setAppId(host)
						.setProtocolType(port)
						.setUserId(UserManager.getUserId()?.toLong() ?: 0L) //我们自己服务器的userId
						.setToken(UserPreferences.instance.oauthToken) //我们自己服务器的token
						.setExtra(UserPreferences.instance.gatewayToken) //sdk链接的token
						.build()

				GatewayManager.setDebugEnabled(AppConfig.isDebugMode())
				gatewayClient = GatewayManager.open(config) //返回GatewayClient
				gatewayClient?.apply {
					// The session listener and packet listener are set before login, so login
					// callbacks reach this object and the room.
					setListener(this@GatewayServer)
					dispatch(roomServer.getGatewayListener())
					// A clientVersion of null or 0 selects protocol version 10; any other value,
					// such as 3, is used as given.
					setProtocolVersion(if (clientVersion == null || clientVersion == 0) 10 else clientVersion)
					login()
				}
				// If open returns null, the room's tag becomes null.
				roomServer.clientTag = gatewayClient?.clientId
			}
		} catch (e: Exception) {
			CrashReport.postCatchedException(GatewayCommonException("connect", e))
		}
	}

	/**
	 * @param roomServer 清除房间信息的房间
	 */
	fun disconnect(roomServer: RoomServerCallback) {
		AppLogger.log(TAG, "disconnect start")
		gatewayClient?.let {
			// Only a room whose tag matches the client id closes it. A room left with an older
			// tag, after another room opened a new client, leaves that client open.
			if (TextUtils.equals(roomServer.clientTag, it.clientId)) {
				AppLogger.log(TAG, "disconnect handle close")
				GatewayManager.close(it)
				gatewayClient = null
				currentGroup = -1
			}
		}
		// The callback is cleared separately from closing, so a room that does not own the client
		// still stops receiving callbacks.
		if (currentRoomServer == roomServer) {
			AppLogger.log(TAG, "disconnect set roomServer be null")
			currentRoomServer = null
		}
		AppLogger.log(TAG, "disconnect end")
	}

	/**
	 * The client and its packet listener stay as they are; only the room callback is detached.
	 */
	fun unbindCallback(roomServer: RoomServerCallback) {
		AppLogger.log(TAG, "unbindGatewayCallback start")
		if (currentRoomServer == roomServer) {
			AppLogger.log(TAG, "unbindGatewayCallback set roomServer be null")
			currentRoomServer = null
		}
	}

	/**
	 * 重新绑定到gateway上
	 */
	fun rebindCallback(roomServer: RoomServerCallback) {
		AppLogger.log(TAG, "rebindGatewayCallback start client tag:${gatewayClient?.clientId}")
		// Unlike connect, this checks neither the group nor the client state before signalling
		// login success.
		roomServer.clientTag = gatewayClient?.clientId
		currentRoomServer = roomServer
		gatewayClient?.dispatch(roomServer.getGatewayListener())
		notifyLoginSucceed()
	}

	fun reset(roomServer: RoomServerCallback) {
		AppLogger.log(TAG, "reset start")
		gatewayClient?.let {
			// This only acts if the caller is still the current callback. It then pauses and
			// resumes the client and passes null to dispatch.
			if (currentRoomServer == roomServer) {
				AppLogger.log(TAG, "reset handle")
				it.pause()
				it.resume()
				it.dispatch(null)
			}
		}
	}

	override fun onConnected() {
		gatewayClient?.apply {
			// These lines run on every connect. A reconnect therefore sends the latest oauth token
			// and the gateway token saved by the last onLoggedIn.
			setToken(UserPreferences.instance.oauthToken)
			setExtra(UserPreferences.instance.gatewayToken)
		}
		currentRoomServer?.onReset()
	}

	override fun onLoggedIn(token: String) {
		// The token is saved before the room is notified, so the next onConnected or connect sends
		// it.
		UserPreferences.instance.gatewayToken = token
		notifyLoginSucceed()
		RxBus.instance.post(TokenChangedEvent())
	}

	override fun onLoginFailed(code: Int, message: String?) {
		// The saved gateway token is cleared, so it is not sent on the next connect.
		UserPreferences.instance.gatewayToken = ""
		currentRoomServer?.onError(code, message)
	}

	override fun onSessionReset(code: Int, message: String?) {
		// A session reset reaches the room as onDisconnect.
		currentRoomServer?.onDisconnect(code, message)
	}

	fun hasRoomServer(): Boolean {
		return currentRoomServer != null
	}

	fun getConnectionState(): ConnectionState {
		val client = gatewayClient ?: return ConnectionState.NOT_CONNECT
		// A client that exists but is not both logged in and connected counts as CONNECTING.
		return if (client.isLoggedIn && client.isConnected) ConnectionState.CONNECTED else ConnectionState.CONNECTING
	}

	private fun notifyLoginSucceed() {
		currentRoomServer?.onLoginSucceed()
	}

	/**
	 * Implemented by rooms. clientTag ties a room to the client id it was bound to, and disconnect
	 * compares the two.
	 */
	interface RoomServerCallback {
		/**
		 * 网关连接以后
		 */
		fun onLoginSucceed()

		/**
		 * 当前房间信息被顶替了
		 */
		fun onReplaced()

		/**
		 * 链接中断了
		 */
		fun onDisconnect(code: Int, message: String?)

		/**
		 * 链接失败
		 */
		fun onError(code: Int, message: String?)

		/**
		 * 返回接受SDK传输数据的listener
		 */
		fun getGatewayListener(): PacketListener?

		/**
		 * 本地重置了
		 */
		fun onReset()

		/**
		 * 当前的client tag，用于管理当前的链接
		 */
		var clientTag: String?
	}
}
