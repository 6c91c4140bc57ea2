/*
 * A presenter that loads the props list, marks the chosen item and downloads that item's package
 * when it is needed, reporting each result to the view. loadProps builds the items off the main
 * thread through PropModesLoader. applyPropsList then sets selection and download states in the
 * shared propModeList, and afterwards it starts a download, clears the icon or queries the stored
 * package. Download callbacks post to a main-thread handler and change only selectedMode.
 * disposeAll unregisters this listener before the inherited disposal.
 */
package com.lorrenia.recorder.recorderlib.presenter

import android.os.Handler
import android.os.Looper
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.record.PropsPresenter
import com.lorrenia.recorder.recorderlib.record.PropsView
import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter.PropsModel as PropsItem
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.props.PropsDownloader.DownloadListener
import com.lorrenia.quasato.general.props.PropsManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class PropsModeController : PropsPresenter(), DownloadListener {
    /**
     * This is the last list passed to applyPropsList. The download callbacks redraw it.
     */
    private var propModeList: List<PropsItem>? = null
    /**
     * The selected item whose package is being downloaded. It is null when the selected props is
     * already downloaded, and only this item's state changes in the callbacks.
     */
    private var selectedMode: PropsItem? = null
    override fun loadProps(curPropsId: Int) {
        addDisposable(
            PropsManager.getPropsList(2)
                .map(PropModesLoader(curPropsId))
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(
                    { propModeList ->
                        val index: Int =
                            propModeList.indexOfFirst { it.id == curPropsId }
                        // indexOfFirst returns -1 when no item has curPropsId, and then the list
                        // is shown with no position preselected.
                        if (index >= 0) {
                            view?.showPropsList(propModeList, index)
                        } else {
                            view?.showPropsList(propModeList)
                        }
                    },
                    { e -> view?.showError(e) })
        )
    }

    // item state: 0 not downloaded, 1 downloading, 2 ready; id 0 is the "no props" item
    override fun applyPropsList(data: List<PropsItem>, propsId: Int) {
        propModeList = data
        propModeList?.let { propModes ->
            propModes.forEach { item ->
                if (item.id == propsId) {
                    item.isSelected = true
                    // A selected item that is already downloaded becomes ready and clears
                    // selectedMode, so no download starts below. Otherwise the item is marked as
                    // downloading and kept for the callbacks.
                    if (PropsManager.isPropsDownloaded(propsId.toLong())) {
                        item.downloadState = 2
                        selectedMode = null
                    } else {
                        item.downloadState = 1
                        selectedMode = item
                    }
                } else {
                    // An item that was downloading but is no longer chosen goes back to not
                    // downloaded. If it was still flagged as selected, its request is issued again
                    // with a null listener instead of this presenter.
                    if (item.downloadState == 1) {
                        if (item.isSelected) {
                            PropsManager.requestProps(item.id.toLong(), null)
                        }
                        item.downloadState = 0
                    }
                    item.isSelected = false
                }
                // The no-props item has nothing to download, so it is always forced to ready,
                // whatever the branches above set.
                if (item.id == 0) {
                    item.downloadState = 2
                }
            }
        }
        propModeList?.also { propModes ->
            view?.showPropsList(propModes)
        }
        // Three outcomes: a pending download for a non-zero id starts a request, id 0 clears the
        // icon, and otherwise the package's local path is queried to show the icon.
        if (selectedMode != null && propsId != 0) {
            // download
            PropsManager.requestProps(propsId.toLong(), this)
        } else if (propsId == 0) {
            // none
            view?.showPropsIcon(0, null)
        } else {
            // ready
            addDisposable(PropsManager.queryProps(propsId.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { propsModel ->
                        view?.showPropsIcon(propsModel.propsId.toInt(), propsModel.pkgLocalUrl)
                    },
                    PropsModeController.PropsLoadErrorHandler
                ))
        }
    }

    override fun onFailure(propsId: Long, errorMsg: String) {
        mainHandler.post(
            Runnable {
                // This runs on the main thread. It resets the downloading item to not downloaded,
                // redraws the list and shows the message as an error.
                if (view is PropsView) {
                    selectedMode?.downloadState = 0
                    propModeList?.also { propModes ->
                        view?.showPropsList(propModes)
                    }
                    view?.showError(Exception(errorMsg))
                }
            }
        )

    }

    override fun onSuccess(propsId: Long, zipPath: String?) {
        // UI work is posted to the main handler, so it runs there whatever thread calls this
        // method.
        val thread: Thread = Thread.currentThread()
        Logger.info("onDownloadSuccess:::" + thread.getId())
        mainHandler.post(
            Runnable {
                if (view is PropsView) {
                    // Marks the downloading item as ready, then shows the icon with the downloaded
                    // zip path.
                    selectedMode?.downloadState = 2
                    propModeList?.also { propModes ->
                        view?.showPropsList(propModes)
                    }
                    view?.showPropsIcon(propsId.toInt(), zipPath)
                }
            }
        )
    }

    override fun onProgress(propsId: Long, progress: Float) {
        Logger.info("download props pkg progress::: " + propsId + "<--->" + progress)
    }

    override fun onTimeout(propsId: Long) { // 下载失败时的状态还原
        // This does the same reset as onFailure, with an error that names the timed-out id.
        mainHandler.post(
            Runnable {
                if (view is PropsView) {
                    selectedMode?.downloadState = 0
                    propModeList?.also { propModes ->
                        view?.showPropsList(propModes)
                    }
                    view?.showError(Exception("download $propsId time out!!!"))
                }
            }
        )
    }

    override fun disposeAll() {
        // Removes this presenter from the pending props requests before the inherited disposal.
        PropsManager.cancelAllProps(this)
        super.disposeAll()
    }

    /**
     * what:加载特效的item
     */
    private class PropModesLoader(private val propsId: Int) :
        Function<List<PropsDBModel>, java.util.ArrayList<PropsItem>> {
        /**
         * The list always starts with a ready item of id 0 for no props, followed by one item per
         * model, with state 2 if PropsManager reports it ready and 0 otherwise. An item is
         * selected when its id equals propsId; for example, propsId 0 selects only the first item.
         */
        override fun apply(propsModels: List<PropsDBModel>): java.util.ArrayList<PropsItem> {
            val propItems = java.util.ArrayList<PropsItem>()
            val normalItem = PropsItem(
                0,
                null,
                ResourceUtils.getString(R.string.baserecord_record_props_normal),
                2,
                propsId == 0
            )
            propItems.add(normalItem)
            propsModels.forEach {
                propItems.add(
                    PropsItem(
                        it.propsId.toInt(),
                        it.iconUrl,
                        it.name,
                        if (PropsManager.isPropsReady(it)
                        ) 2 else 0,
                        propsId == it.propsId.toInt()
                    )
                )
            }
            return propItems
        }
    }

    private object PropsLoadErrorHandler :
        Consumer<Throwable> {
        /**
         * This only logs, so a failed query leaves the icon as it was.
         */
        override fun accept(throwable: Throwable) {
            Logger.error("getPropsDBModelById failed!!!")
        }
    }

    companion object {
        /**
         * One handler is shared by all instances, and it posts the download callbacks to the UI
         * thread.
         */
        private val mainHandler: Handler = Handler(Looper.getMainLooper())
    }
}
