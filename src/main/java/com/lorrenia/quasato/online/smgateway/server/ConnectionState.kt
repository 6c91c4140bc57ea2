/*
 * Three connection states, each with an Int value; GatewayServer.getConnectionState picks one.
 */
package com.lorrenia.quasato.online.smgateway.server

enum class ConnectionState(val value: Int) {
	//没有链接
	NOT_CONNECT(0),
	//链接中
	CONNECTING(1),
	//已链接
	CONNECTED(2)
}
