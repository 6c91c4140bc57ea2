/*
 * The best-match song row, distinguished from SearchSongModel only by type.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchSong

class SearchBestSongModel(value: SearchSong) : SearchBaseSongModel(value)
