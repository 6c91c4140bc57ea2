package com.lorrenia.quasato.lofter.detail.presenter

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.comment.CommentPresenter
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter2
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel

/**
 * Contract for the picture detail screen. Concrete subclasses supply the loading, comment, like
 * and share behaviour.
 */
abstract class PictureDetailPresenter : BasePresenter<PictureDetailView>() {
    /** The page's items in sections (info row, comment titles, hot and recent comments). */
    abstract fun getSectionedItems(): MultiTypeAdapter2<String>?

    /** The list position of the first comment title; -1 when there is none. */
    abstract fun getCommentTitlePosition(): Int

    abstract fun getCommentPresenter(): CommentPresenter?

    abstract fun getDetailModel(): PictureDetailModel?

    /** Sets the sections and the comment presenter up; before the list is built. */
    abstract fun initialize()

    abstract fun setPictureId(pictureId: String?)

    abstract fun setLogParams(source: String, currentPageName: String)

    abstract fun loadDetail()

    abstract fun registerEvents()

    abstract fun showCommentTitle(count: Int)
}
