/*
 * Tracks the current CaptureInfo through a hash of its cover and audio settings and loads lyric
 * files off the main thread. Assigning captureInfo recomputes the stored hash, and hasChanged
 * compares it with a fresh hash of another CaptureInfo, so only the hashed fields count as a
 * change. Lyrics are parsed on an IO thread and delivered to LyricView on the main thread.
 */
package com.quasato.lorrenia.capturelib.previewandedit.presenter

import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.previewandedit.MusicPresenter
import com.lorrenia.framework.utils.MD5Util
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class MusicPresenterImpl : MusicPresenter() {

    private var infoHash: String = ""

    override var captureInfo: CaptureInfo? = null
        set(value) {
            field = value
            infoHash = computeInfoHash(value)
        }

    override fun hasChanged(captureInfo: CaptureInfo?): Boolean {
        return infoHash != computeInfoHash(captureInfo)
    }

    override fun loadLyrics(audioModel: CaptureAudioModel?) {
        // A missing or unselected model reports an error at once without starting a load.
        if (audioModel == null || !audioModel.isSelected) {
            view?.onLyricError()
            return
        }

        // If the lyric file yields null, RxJava's fromCallable signals an error, so the view gets
        // onLyricError rather than a null lyric.
        addDisposable(Observable.fromCallable(LyricLoadTask(audioModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The start time is trimStartTime plus getStartTime(), e.g. 2000 + 5000 =
                    // 7000.
                    view?.onLyricLoaded(it, audioModel.trimStartTime + audioModel.getStartTime())
                }, Consumer {
                    view?.onLyricError()
                }))
    }

    private fun computeInfoHash(captureInfo: CaptureInfo?): String {
        // The key joins cover time, cover output path, vocal volume and background music volume,
        // id, start and end with '&', e.g. 1500&/a.jpg&80&50&7&0&30000; missing cover fields add
        // nothing, while other missing values append as null.
        val key = StringBuilder()
        captureInfo?.let {
            key.append(it.videoInfo.coverInfo?.timeMs?.toString() ?: "")
            key.append("&")
            key.append(it.videoInfo.coverInfo?.pictureItemInfo?.outputPath ?: "")
            key.append("&")
            key.append(it.videoInfo.audioVocal?.volume)
            key.append("&")
            key.append(it.videoInfo.audioBGM?.volume)
            key.append("&")
            key.append(it.videoInfo.audioBGM?.id)
            key.append("&")
            key.append(it.videoInfo.audioBGM?.startTime)
            key.append("&")
            key.append(it.videoInfo.audioBGM?.endTime)
        }

        return MD5Util().getMD5ofStr(key.toString())
    }

    private class LyricLoadTask(private val model: CaptureAudioModel) : Callable<LyricInfo> {

        override fun call(): LyricInfo? {
            return loadLyric()
        }

        fun loadLyric(): LyricInfo? {
            return LyricInfo.fromFile(model.lyricPath)
        }
    }

}
