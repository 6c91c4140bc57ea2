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
    abstract fun getAdapter(): MultiTypeAdapter2<String>

    abstract fun getCommentCount(): Int

    abstract fun getCommentPresenter(): CommentPresenter?

    abstract fun getPictureDetail(): PictureDetailModel?

    abstract fun loadComments()

    abstract fun loadPicture(id: String)

    abstract fun refreshComments()

    /**
     * Implementations free whatever they hold here.
     */
    abstract fun release()

    abstract fun setPosition(position: Int)

    abstract fun sharePicture()

    abstract fun toggleLike()

    abstract fun submitComment(text: String, replyId: String?)
}
