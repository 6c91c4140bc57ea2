/*
 * Gates every share behind a network check. Each public share overload tests availability with
 * App.INSTANCE; when offline it shows the network error toast and returns, otherwise it hands the
 * same arguments to the matching abstract doShare.
 */
package com.lorrenia.quasato.view.animView

import com.lorrenia.framework.App
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.general.bean.PictureModel
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel

abstract class ShareBase() {

    private val httpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().api }

    /**
     * Null arguments pass through unchecked, so each doShare decides what a null means.
     */
    fun share(bean: RecordingBean?, source: String?, channel: String?) {
        if (!NetworkUtils.isNetworkAvailable(App.INSTANCE)) {
            ToastUtils.show(R.string.network_error_tips)
            return
        }
        doShare(bean, source, channel)
    }

    fun share(model: PictureModel?, source: String?, channel: String?) {
        if (!NetworkUtils.isNetworkAvailable(App.INSTANCE)) {
            ToastUtils.show(R.string.network_error_tips)
            return
        }
        doShare(model, source, channel)
    }

    fun share(model: TrendBaseTweetViewModel?, source: String?, channel: String?) {
        if (!NetworkUtils.isNetworkAvailable(App.INSTANCE)) {
            ToastUtils.show(R.string.network_error_tips)
            return
        }
        doShare(model, source, channel)
    }

    /**
     * share calls these only after its network check passes.
     */
    abstract fun doShare(bean: RecordingBean?, source: String?, channel: String?)
    abstract fun doShare(model: PictureModel?, source: String?, channel: String?)
    abstract fun doShare(model: TrendBaseTweetViewModel?, source: String?, channel: String?)

}
