/*
 * Common base holding the artist bean for regular and best artist rows.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchArtist

abstract class SearchBaseArtistModel(val value: SearchArtist)
