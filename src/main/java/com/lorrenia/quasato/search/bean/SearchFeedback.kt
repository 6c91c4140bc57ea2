package com.lorrenia.quasato.search.bean

/**
 * The "not what you looked for? tell us" row of a search result list.
 */
class SearchFeedback
