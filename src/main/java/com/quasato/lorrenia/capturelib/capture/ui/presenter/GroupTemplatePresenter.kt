/*
 * Gets a group template and downloads its file, reporting the outcome to the view. loadGroupTpl
 * uses the bean it is given when that bean has a file URL, and otherwise fetches the template
 * details by id. Both paths end in applyTemplate. It checks the version first and then starts the
 * single lazily created downloader. release cancels that shared downloader and tells the view, and
 * the downloader's onCancel callback calls release too.
 */
package com.quasato.lorrenia.capturelib.capture.ui.presenter

import com.quasato.lorrenia.capturelib.capture.ui.DownloadBgmPresenter
import com.quasato.lorrenia.capturelib.group.bean.GroupDownloadBean
import com.quasato.lorrenia.capturelib.group.utils.GroupTemplateDownloader
import com.quasato.lorrenia.capturelib.group.utils.TemplateValidator
import com.quasato.lorrenia.capturelib.network.CaptureApiClient
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean

class GroupTemplatePresenter : DownloadBgmPresenter() {

    private val groupTemplateDownloader by lazy { GroupTemplateDownloader() }

    /**
     * A null bean, or one whose tplFileLUrl is null or empty, is fetched again by tplId; otherwise
     * the given bean is used as is.
     */
    override fun loadGroupTpl(tplId: Long, groupTplBean: GroupTplBean?) {
        if (groupTplBean == null || groupTplBean.tplFileLUrl.isNullOrEmpty()) {
            downloadTemplate(tplId)
        } else {
            applyTemplate(groupTplBean)
        }
    }

    private fun downloadTemplate(id: Long) {
        CaptureApiClient.instance
                .service()
                .getGroupTemplateDetail(id.toString())
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<GroupDownloadBean>() {
                    override fun onNetworkError() {
                        view?.onDownloadFailed(0)
                    }

                    override fun showError(code: Int, msg: String?) {
                        view?.onDownloadFailed(code)
                    }

                    // A response with no template, or one whose file URL is empty, fails with code
                    // 0, the same code as a network error; server errors pass on their own code.
                    override fun onData(model: GroupDownloadBean) {
                        model.tplBean?.takeIf { !it.tplFileLUrl.isNullOrEmpty() }
                                ?.let { applyTemplate(it) }
                                ?: view?.onDownloadFailed(0)
                    }

                    override fun onFinish() {
                    }
                })
    }

    /**
     * The version is checked before any download starts; a missing or rejected version reports 2
     * and returns, so the downloader is never used, and the empty-string fallback below can't be
     * reached.
     */
    private fun applyTemplate(bean: GroupTplBean) {
        // version missing or not supported
        if (bean.tplVersion.isNullOrEmpty() || !TemplateValidator.isValid(bean.tplVersion)) {
            view?.onDownloadFailed(2)
            return
        }
        groupTemplateDownloader
                .download(bean.tplId, bean.tplFileLUrl, bean.tplVersion
                        ?: "", object : GroupTemplateDownloader.DownloadListener {
                    // The failure is posted to the main thread, then release cancels the
                    // downloader and also calls onDownloadCancel, so the view gets both callbacks.
                    override fun onCancel(id: Long) {
                        ThreadUtils.getMainHandler().post {
                            view?.onDownloadFailed(0)
                        }
                        release()
                    }

                    override fun onError(id: Long, errorMsg: String) {
                        ThreadUtils.getMainHandler().post {
                            view?.onDownloadFailed(0)
                        }
                    }

                    // The progress fraction is scaled to a whole percent, for example 0.425
                    // becomes 42.
                    override fun onProgress(id: Long, progress: Float) {
                        view?.onProgress((progress * 100).toInt())
                    }

                    override fun onSuccess(id: Long, path: String) {
                        view?.onDownloadSuccess(path, bean)
                    }

                })
    }

    /**
     * This is called both by the owner and from the downloader's onCancel callback.
     */
    override fun release() {
        groupTemplateDownloader.cancel()
        view?.onDownloadCancel()
    }
}
