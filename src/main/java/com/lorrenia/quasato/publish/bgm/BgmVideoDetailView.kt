/*
 * Callbacks the presenter drives: recording detail, a matched props item, messages with a finish
 * flag, and loading state.
 */
package com.lorrenia.quasato.publish.bgm

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.contentclassify.bgm.bean.RecordingVideoDetailResponseModel
import com.lorrenia.quasato.general.db.props.PropsDBModel

interface BgmVideoDetailView : MvpView {

    fun showRecordingDetail(data: RecordingVideoDetailResponseModel)

    fun showMatchedItem(item: PropsDBModel)

    fun showMessage(msg: String, finish: Boolean)

    fun showLoading()

    fun hideLoading()
}
