/*
 * The best-match artist row, distinguished from SearchArtistModel only by type.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchArtist

class SearchBestArtistModel(value: SearchArtist) : SearchBaseArtistModel(value)
