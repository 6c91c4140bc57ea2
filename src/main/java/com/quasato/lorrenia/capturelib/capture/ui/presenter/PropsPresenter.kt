/*
 * Keeps the capture screen's props list in step with the selection and with package downloads.
 * onSurfaceResize loads the list for a type on the io scheduler and maps it through PropMapper,
 * which adds a leading id 0 entry. It then shows the list on the main thread, passing the selected
 * index when one is found. showEffects marks one id as selected, adjusts download states, and then
 * either starts a download with this presenter as listener, reports the no-props case, or queries
 * the stored record. Download callbacks are posted to the main thread; they update selectedProp
 * and show propList again.
 */
package com.quasato.lorrenia.capturelib.capture.ui.presenter

import android.os.Handler
import android.os.Looper
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.capture.CapturePropsView
import com.quasato.lorrenia.capturelib.capture.CaptureSecondaryPresenter
import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.props.PropsDownloader
import com.lorrenia.quasato.general.props.PropsManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * Props presenter. Dispatching selected props downloading and binding props.
 */
class PropsPresenter : CaptureSecondaryPresenter(), PropsDownloader.DownloadListener {

    /**
     * The model whose download this presenter waits for, or null when its package was already
     * present. It is an element of propList, so callbacks that change its state in place also
     * change the list they show again.
     */
    private var selectedProp: PropsAdapter.PropsModel? = null
    /**
     * The list last given to showEffects. The download callbacks show these same instances again
     * after changing them.
     */
    private var propList: List<PropsAdapter.PropsModel>? = null

    override fun showEffects(data: List<PropsAdapter.PropsModel>, selectedId: Int) {
        // apply returns data itself, so every change below is made in place on the caller's list.
        propList = data.apply {
            forEach { m ->
                if (m.id == selectedId) {
                    // is selected props
                    m.isSelected = true
                    // check if downloaded
                    if (PropsManager.isPropsDownloaded(selectedId.toLong())) {
                        m.downloadState = PropsAdapter.DOWNLOAD_STATE_FINISH
                        selectedProp = null
                    } else {
                        m.downloadState = PropsAdapter.DOWNLOAD_STATE_DOWNLOADING
                        selectedProp = m
                    }
                } else {
                    // A non-selected item still marked DOWNLOADING is reset to WAITIN. If it was
                    // still flagged as selected, its id is requested again with a null listener,
                    // so this presenter gets no callback for it.
                    if (m.downloadState == PropsAdapter.DOWNLOAD_STATE_DOWNLOADING) {
                        // other props is downloading
                        if (m.isSelected) {
                            PropsManager.requestProps(m.id.toLong(), null)
                        }
                        m.downloadState = PropsAdapter.DOWNLOAD_STATE_WAITIN
                    }
                    m.isSelected = false
                }
                // This runs after the branches above, so the id 0 entry always ends up FINISH,
                // whatever they set.
                if (m.id == 0) {
                    //第一个，默认为无道具
                    m.downloadState = PropsAdapter.DOWNLOAD_STATE_FINISH
                }
            }
        }
        propList?.let { view?.showPropsList(it) }
        // A set selectedProp with a non-zero id starts a download reported back to this presenter.
        // Id 0 calls onPropsError(0, null) at once. Any other case queries the stored record and
        // reports its id and pkgLocalUrl on the main thread.
        if (selectedProp != null && selectedId != 0) {
            PropsManager.requestProps(selectedId.toLong(), this)
        } else if (selectedId == 0) {
            view?.onPropsError(0, null)
        } else {
            // check props db
            addDisposable(
                    PropsManager.queryProps(selectedId.toLong()).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                view?.onPropsError(it.propsId.toInt(), it.pkgLocalUrl)
                            }, PropErrorLogger.instance))
        }
    }

    /**
     * indexOfFirst returns -1 when the selected id is not in the new list, and then no index is
     * passed. For selectedId 0 the index is 0, because PropMapper always puts the default entry
     * first.
     */
    override fun onSurfaceResize(selectedId: Int, type: Int) {
        addDisposable(PropsManager.getPropsList(type)
                .map(PropMapper(selectedId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { propModeList ->
                    val index = propModeList.indexOfFirst { it.id == selectedId }
                    if (index >= 0) {
                        view?.showPropsList(propModeList, index)
                    } else {
                        view?.showPropsList(propModeList)
                    }
                }, Consumer {
            view?.showError(it)
        }))
    }

    override fun onSuccess(propId: Long, localPath: String?) {
        Logger.info("onDownloadSuccess:::" + Thread.currentThread().id)
        // The model change and the view calls are posted to the main looper, so they run on the
        // main thread whichever thread invoked this method.
        mainHandler.post {
            // When the view is not a CapturePropsView, including when it is null, nothing happens,
            // not even the state change.
            if (view is CapturePropsView) {
                // Marks the awaited model FINISH, shows the list again, then passes the local path
                // to onPropsError with the id narrowed to Int.
                selectedProp?.downloadState = PropsAdapter.DOWNLOAD_STATE_FINISH
                propList?.let { view?.showPropsList(it) }
                view?.onPropsError(propId.toInt(), localPath)
            }
        }
    }

    override fun onFailure(propId: Long, errorMsg: String) {
        mainHandler.post {
            if (view is CapturePropsView) {
                // Resets the model to WAITIN so the overlay shows the idle icon again, then
                // reports errorMsg wrapped in an Exception.
                selectedProp?.downloadState = PropsAdapter.DOWNLOAD_STATE_WAITIN
                propList?.let { view?.showPropsList(it) }
                view?.showError(Exception(errorMsg))
            }
        }
    }

    /**
     * Progress is only logged; the list is not updated while the download runs.
     */
    override fun onProgress(propId: Long, progress: Float) {
        Logger.info("download props pkg progress::: " + propId + "<--->" + progress)
    }

    override fun onTimeout(propId: Long) {
        mainHandler.post {
            if (view is CapturePropsView) {
                // Handled like a failure: the model goes back to WAITIN and a timeout exception
                // naming the id is reported.
                selectedProp?.downloadState = PropsAdapter.DOWNLOAD_STATE_WAITIN
                propList?.let { view?.showPropsList(it) }
                view?.showError(Exception("download ${propId} time out!!!"))
            }
        }
    }

    override fun disposeAll() {
        // Cancels the requests made with this presenter as listener before the inherited disposal
        // runs.
        PropsManager.cancelAllProps(this)
        super.disposeAll()
    }

    /**
     * Used as an Rx map step. selectedId decides which entries get isSelected.
     */
    class PropMapper(val selectedId: Int) : Function<List<PropsDBModel>, ArrayList<PropsAdapter.PropsModel>> {
        override fun apply(t: List<PropsDBModel>): ArrayList<PropsAdapter.PropsModel> {
            return buildPropList(t)
        }

        /** 组装道具列表 */
        fun buildPropList(props: List<PropsDBModel>): ArrayList<PropsAdapter.PropsModel> {
            // The result has props.size + 1 entries. Index 0 is the default with id 0, a null icon
            // and FINISH, selected only when selectedId is 0. Each record follows in input order,
            // FINISH if isPropsReady, otherwise WAITIN. For example, two records with selectedId
            // equal to the second one's id give three entries, with only the last one selected.
            val list = ArrayList<PropsAdapter.PropsModel>()
            // add default normal props
            list.add(PropsAdapter.PropsModel(0, null, ResourceUtils.getString(R.string.capturelib_video_props_normal),
                    PropsAdapter.DOWNLOAD_STATE_FINISH,
                    selectedId == 0))
            for (p in props) {
                list.add(PropsAdapter.PropsModel(p.propsId.toInt(), p.iconUrl, p.name,
                        if (PropsManager.isPropsReady(p)) PropsAdapter.DOWNLOAD_STATE_FINISH else PropsAdapter.DOWNLOAD_STATE_WAITIN,
                        selectedId == p.propsId.toInt()))
            }
            return list
        }
    }

    /**
     * A shared error consumer for the stored-record query in showEffects. It logs a fixed message.
     */
    class PropErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            logError(t)
        }

        private fun logError(t: Throwable) {
            Logger.error("getPropsDBModelById failed!!!")
        }

        companion object {

            val instance = PropErrorLogger()
        }
    }

    companion object {
        /**
         * A single handler on the main looper, shared by all instances, that moves download
         * callbacks onto the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
