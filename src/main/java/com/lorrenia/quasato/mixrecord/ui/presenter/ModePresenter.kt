/*
 * Concrete mode presenter that stores the current mode in memory, treats modes 1 to 3 as
 * supported, and filters mode names against entrances saved in AppPreferences before showing them.
 * loadModes parses and filters on an io thread, then delivers the result (or null on error) to the
 * view on the main thread. getController creates a single RecordController lazily and reuses it.
 * selectMode updates the mode and calls releaseAudio on that cached controller if one exists.
 */
package com.lorrenia.quasato.mixrecord.ui.presenter

import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.lorrenia.framework.App
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.contentclassify.category.model.CreateEntranceModel
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.mixrecord.MixRecordPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class ModePresenter : MixRecordPresenter() {
    override fun selectMode(mode: Int) {
        setMode(mode)
        recordController?.releaseAudio()
    }

    override val mode: Int
        get() {
            return modeValue
        }
    private var modeValue = 0

    override fun setMode(mode: Int) {
        modeValue = mode
    }

    override fun isModeSupported(mode: Int): Boolean {
        return when (mode) {
            3,
            2,
            1 -> true
            else -> false
        }
    }

    override fun loadModes(modes: Array<String>?, selectedMode: Int?) {
        // Null or empty input clears the view at once, without starting background work.
        if (modes == null || modes.isEmpty()) {
            view?.showModes(null)
            return
        }
        addDisposable(Observable.fromCallable(Callable {
            // 如果哪个入口被删了，相应的模式也不能出现
            val entrances = JsonUtils.parseList(
                AppPreferences.postEntryListJson,
                CreateEntranceModel::class.java
            )

            // Names other than the 30s and group modes are always kept, in their original order.
            val newModes = mutableListOf<String>()
            modes.forEach {
                var allow = true
                if (it == ResourceUtils.getString(R.string.mode_capture_30s)) {
                    val entrance30 = entrances?.find { entrance ->
                        entrance.id == 110L
                    }
                    // Without entrance 110, the 30s mode stays only while modeValue is 0 and
                    // selectedMode is supported. For example, modeValue 0 with selectedMode 2
                    // keeps it, while a null selectedMode maps to -1 and drops it.
                    allow = if (entrance30 == null) {
                        // 如果一个入口都没生成，那就沿用兜底方案——"如果是直唱模式，就允许 30s"
                        modeValue == 0 && isModeSupported(selectedMode ?: -1)
                    } else {
                        true
                    }
                } else if (it == ResourceUtils.getString(R.string.mode_capture_group)) {
                    val entranceGroup = entrances?.find {
                        it.id == 111L
                    }
                    // The group mode needs both entrance 111 and CaptureFacade support. Otherwise
                    // it is kept only when modeValue is 0 and selectedMode is 6.
                    allow = if (entranceGroup == null || !CaptureFacade.isSupported()) {
                        // 入口不存在或不可用时，沿用兜底方案
                        modeValue == 0 && selectedMode == 6
                    } else {
                        true
                    }
                }
                if (allow) {
                    newModes.add(it)
                }
            }
            newModes

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ resultList ->
            view?.showModes(resultList.toTypedArray())
        }, { _ ->
            view?.showModes(null)
        }))
    }

    private var recordController: RecordController? = null

    @Throws(SMAudioException::class)
    override fun getController(): RecordController {
        // Lazily builds one controller with the application context and caches it, so later calls
        // return the same instance. If the constructor throws, nothing is cached.
        var controller = recordController
        if (controller == null) {
            controller = RecordController(App.INSTANCE.applicationContext, 0)
            recordController = controller
        }
        return controller
    }
}
