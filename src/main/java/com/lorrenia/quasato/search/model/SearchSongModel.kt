/*
 * A regular song result row, sharing the song wrapper with best matches.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchSong

class SearchSongModel(value: SearchSong) : SearchBaseSongModel(value)
