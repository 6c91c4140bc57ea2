/*
 * A regular artist result row, sharing the artist wrapper with best matches.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchArtist

class SearchArtistModel(value: SearchArtist) : SearchBaseArtistModel(value)
