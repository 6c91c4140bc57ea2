/*
 * Pairs a room id with a waiting flag, both exposed as Java fields.
 */
package com.lorrenia.ktvlib.event

data class StreamConnectStatusEvent(@JvmField val roomId: Long, @JvmField val waiting: Boolean)
