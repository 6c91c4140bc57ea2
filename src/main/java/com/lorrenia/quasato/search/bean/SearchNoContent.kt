package com.lorrenia.quasato.search.bean

/**
 * The "nothing found" row of a search result list; its divider hides when the feedback row
 * follows it.
 */
class SearchNoContent(@JvmField val isShowDivider: Boolean)
