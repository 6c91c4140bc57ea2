/*
 * A header row above best-match results, carrying just its title text.
 */
package com.lorrenia.quasato.search.model

class SearchBestHeaderViewModel(val title: CharSequence)
