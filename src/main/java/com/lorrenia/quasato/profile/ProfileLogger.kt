/*
 * Top-level event-logging helpers for profile screens, compiled into a Java class named
 * ProfileLogger. Each helper builds a small parameter map and forwards it to the EventLogger
 * singleton. Gift clicks and recording start go through logImmediately, while the other helpers
 * use log or logRanking. The ranking and recording helpers pass StateManager's current user id.
 */
@file:JvmName("ProfileLogger")

package com.lorrenia.quasato.profile

import androidx.collection.ArrayMap
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager

fun logVerified(page: String, source: String, type: Int?) {
    val params: MutableMap<String, Any> = ArrayMap(1)
    // A null type is logged as the string "null" through toString rather than being left out.
    params["type"] = type.toString()
    EventLogger.getInstance().log(page, "verified", source, params)
}

fun logGiftView(isSelf: Boolean) {
    val params = ArrayMap<String, Any>()
    // other_user is 0 when isSelf is true and 1 otherwise.
    if (isSelf) {
        params.put("other_user", 0)
    } else {
        params.put("other_user", 1)
    }
    EventLogger.getInstance().log("profile", "gift", null, params)
}

fun logGiftClick(isSelf: Boolean) {
    val params = ArrayMap<String, Any>()
    if (isSelf) {
        params.put("other_user", 0)
    } else {
        params.put("other_user", 1)
    }
    EventLogger.getInstance().logImmediately("profile", "gift", null, params)
}

fun logRankingRecords(isSelf: Boolean) {
    val params: MutableMap<String, Any> = ArrayMap()
    // Here the flag is inverted: self is 1 when isSelf is true.
    params["self"] = if (isSelf) 1 else 0
    EventLogger.getInstance().logRanking("ranking_records", null,
            StateManager.getInstance().userId, params)
}

fun logRecordingStart() {
    EventLogger.getInstance().logImmediately("ranking_records", "recording", StateManager.getInstance().userId, null)
}

/**
 * Uses the same event names as logRecordingStart but is logged through log instead of
 * logImmediately.
 */
fun logRecordingStop() {
    EventLogger.getInstance().log("ranking_records", "recording", StateManager.getInstance().userId, null)
}
