/*
 * The best-match tag row, distinguished from SearchTagModel only by type.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchTag

class SearchBestTagsModel(value: SearchTag) : SearchBaseTagsModel(value)
