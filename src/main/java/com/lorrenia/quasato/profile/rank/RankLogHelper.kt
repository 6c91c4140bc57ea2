/*
 * Top-level helpers that send ranking-screen visit and click events to the shared EventLogger.
 * Each event is tagged with the page that StateManager reports as current and gets null as its
 * last argument. The JvmName annotation gives Java callers a class named RankLogHelper.
 */
@file:JvmName("RankLogHelper")

package com.lorrenia.quasato.profile.rank

import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager

fun logDetailView() {
    EventLogger.getInstance().logVisit(
            "ranking_detail",
            null,
            StateManager.getInstance().getCurrentPage(),
            null
    )
}

fun logDetailClick(target: String) {
    EventLogger.getInstance().logClick(
            "ranking_detail",
            target,
            StateManager.getInstance().getCurrentPage(),
            null
    )
}

/**
 * Sends the same click event as logDetailClick under "ranking_detail". RecordingRankPresenter
 * calls it with "recording" or "ranking", depending on which branch it took.
 */
fun logDetailSelect(target: String) {
    EventLogger.getInstance().logClick(
            "ranking_detail",
            target,
            StateManager.getInstance().getCurrentPage(),
            null
    )
}

fun logRulesClick() {
    EventLogger.getInstance().logClick(
            "ranking_records",
            "rules",
            StateManager.getInstance().getCurrentPage(),
            null
    )
}

fun logShareClick() {
    EventLogger.getInstance().logClick(
            "ranking_records",
            "share_button",
            StateManager.getInstance().getCurrentPage(),
            null
    )
}
