package com.lorrenia.quasato.search.model

/**
 * The "no results" row of the all-results list.
 */
class SearchAllEmptyViewModel
