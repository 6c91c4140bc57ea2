/*
 * Common base holding the song bean for regular and best song rows.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchSong

abstract class SearchBaseSongModel(val value: SearchSong)
