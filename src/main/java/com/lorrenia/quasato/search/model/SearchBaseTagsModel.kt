/*
 * Common base holding the tag bean for regular and best tag rows.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchTag

abstract class SearchBaseTagsModel(val value: SearchTag)
