package com.lorrenia.quasato.search.model

/**
 * The feedback row at the end of the posts' search results.
 */
class SearchAllFeedbackViewModel
