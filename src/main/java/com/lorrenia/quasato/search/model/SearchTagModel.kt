/*
 * A regular tag result row, sharing the tag wrapper with best matches.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchTag

class SearchTagModel(value: SearchTag) : SearchBaseTagsModel(value)
