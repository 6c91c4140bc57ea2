/*
 * Builds a list presenter backed by an AlbumDataSource for the given id, with an identity mapping
 * lambda.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.quasato.familylib.base.FamilyListener
import com.lorrenia.quasato.familylib.datasource.AlbumDataSource
import com.lorrenia.quasato.general.list.ListPresenter

class FamilyDataSource(private val id: String?) : ListPresenter<Any, FamilyListener>(AlbumDataSource(id), {
    it
}, null)
