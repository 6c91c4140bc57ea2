/*
 * Base presenter for mention selection: it binds to AtUserView and leaves the handling of a chosen
 * user to subclasses.
 */
package com.lorrenia.quasato.contentclassify.atuser

import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class AtUserPresenter : BasePresenter<AtUserView>() {
    override fun getViewClass(): Class<*> = AtUserView::class.java

    /**
     * 选中用户
     */
    abstract fun selectAtUser(model: AtUserRecordModel)


}
