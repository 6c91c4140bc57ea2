/*
 * Builds a list presenter over a RankDataSource for a family id and keyword, sending a null
 * keyword as an empty string.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.quasato.familylib.datasource.RankDataSource
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.general.list.ListView

class FamilyPairDataSource(private val familyId: String?, private val keyword: String?) : ListPresenter<Any, ListView>(RankDataSource(familyId, keyword.orEmpty()), {
    it
}, null)
