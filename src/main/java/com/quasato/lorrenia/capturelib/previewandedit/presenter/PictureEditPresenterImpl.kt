/*
 * Refreshes or saves the pictures of the held CaptureInfo by resetting each picture's output path
 * to its origin path on an IO thread. Both operations share one observable and differ only in the
 * view callback on success; each shows progress before starting and hides it on success or
 * failure, with failures shown as a toast.
 */
package com.quasato.lorrenia.capturelib.previewandedit.presenter

import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.previewandedit.PictureEditPresenter
import com.lorrenia.baserecord.model.EditPictureItemInfo
import com.lorrenia.framework.utils.showToastResId
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.Callable

class PictureEditPresenterImpl : PictureEditPresenter() {

    override var captureInfo: CaptureInfo? = null

    override fun refreshPictures() {
        view?.showProgress(true)
        addDisposable(buildPictureObservable()
                .subscribe(Consumer {
                    view?.showProgress(false)
                    view?.onPicturesLoaded(it)
                }, Consumer {
                    view?.showProgress(false)
                    showToastResId(R.string.tip_unknown_error)
                }))
    }

    override fun savePictures() {
        view?.showProgress(true)
        addDisposable(buildPictureObservable()
                .subscribe(Consumer {
                    view?.showProgress(false)
                    view?.onPicturesSaved(it)
                }, Consumer {
                    view?.showProgress(false)
                    showToastResId(R.string.tip_unknown_error)
                }))
    }

    private fun buildPictureObservable(): Observable<CaptureInfo> {
        // With no captureInfo the returned observable fails at once, so callers hide progress and
        // show the error toast.
        captureInfo?.let {
            val picture = it.pictureInfo.pictureList
            return Observable.fromCallable(PathResetTask(picture, it))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }

        return Observable.error(IllegalArgumentException())
    }

    private class PathResetTask(
            private val pictures: ArrayList<EditPictureItemInfo>,
            private val info: CaptureInfo
    ) : Callable<CaptureInfo> {

        override fun call(): CaptureInfo? {
            return resetOutputPaths()
        }

        /**
         * Sets outputPath to originPath on each item of the given list, then returns the info the
         * task was built with.
         */
        fun resetOutputPaths(): CaptureInfo {
            for (model in pictures) {
                model.outputPath = model.originPath
            }

            return info
        }
    }

}
