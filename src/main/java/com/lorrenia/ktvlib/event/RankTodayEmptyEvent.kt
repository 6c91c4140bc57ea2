package com.lorrenia.ktvlib.event

/**
 * the Rank list of today is empty
 */
data class RankTodayEmptyEvent(@JvmField val type: String)
