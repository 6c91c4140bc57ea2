/*
 * Incremental sync for data whose version only increases. It tightens the parent IncrSyncer's
 * checks: a response counts only when its requested-after version equals the local version.
 * Packets of type init or empty count as newer, and each raises the server max version to that
 * packet's version.
 */
package com.lorrenia.quasato.online.smgateway.syncer

import android.text.TextUtils
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncPacket
import com.lorrenia.quasato.online.smgateway.bean.response.IncrSyncRes

/**
 * 版本自增型的同步处理
 */
abstract class AbstractIncrSyncHandler(versionClock: Long) : IncrSyncer(versionClock) {

	override fun hasPacketList(incrSyncRes: IncrSyncRes): Boolean {
		// 这里需要Check incrSyncRes 的 req_data_after_version 是否等同于本地的现有版本
		val hasPacketList = incrSyncRes.reqDataAfterVersion == localVersion
		return hasPacketList && super.hasPacketList(incrSyncRes)
	}

	override fun isNewerPacket(packet: IncrSyncPacket): Boolean {
		// Packets of any other type fall back to the parent's check.
		val isNewerPacket = isInitType(packet.type) || isEmptyType(packet.type)
		// init 或者 empty 都是获取到别的端比现在托管的服务的最新版本
		if (isNewerPacket) {
			setServerMaxVersion(packet.version)
		}
		return isNewerPacket || super.isNewerPacket(packet)
	}

	private fun isInitType(type: String) = TextUtils.equals(type, "init")

	private fun isEmptyType(type: String): Boolean {
		return TextUtils.equals(type, "empty")
	}

	override fun getBizType(): Int = 33554945
}
