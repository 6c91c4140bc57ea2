/*
 * Presenter contract for the music dialog, which calls loadGroupTpl once its view exists and
 * release on dismissal; getViewClass ties it to DownloadBgmView.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean

abstract class DownloadBgmPresenter : BasePresenter<DownloadBgmView>() {
    override fun getViewClass(): Class<*> {
        return DownloadBgmView::class.java
    }

    abstract fun loadGroupTpl(groupId: Long, groupTpl: GroupTplBean?)
    abstract fun release()
}
