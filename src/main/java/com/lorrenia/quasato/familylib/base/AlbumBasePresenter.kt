/*
 * Declares the album page's save actions. Subclasses create or edit an album and report the result
 * to an AlbumView2.
 */
package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.familylib.bean.FamilyAlbumEditBean

/** Builds an album of the user's family, or changes one. */
abstract class AlbumBasePresenter : BasePresenter<AlbumView2>() {

    override fun getViewClass(): Class<*> = AlbumView2::class.java

    abstract fun createAlbum(name: String, description: String?, visibility: String)

    /**
     * Each EditItem pairs a changed flag with its value, so an unchanged field can be told apart
     * from a cleared one.
     */
    abstract fun editAlbum(id: Long?, name: FamilyAlbumEditBean.EditItem, description: FamilyAlbumEditBean.EditItem,
                           visibility: FamilyAlbumEditBean.EditItem)
}
