/*
 * View contract that shows the chosen mention record.
 */
package com.lorrenia.quasato.contentclassify.atuser

import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.framework.fragment.mvp.MvpView

interface AtUserView : MvpView {
    fun showAtUser(model: AtUserRecordModel)
}
