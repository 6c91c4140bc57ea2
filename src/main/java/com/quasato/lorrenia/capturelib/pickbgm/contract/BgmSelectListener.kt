/*
 * Implemented by the host to receive the chosen audio model, report the current bgm id and name,
 * and learn when bgm is cleared or stopped.
 */
package com.quasato.lorrenia.capturelib.pickbgm.contract

import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel

/**
 * 选择 bgm 后的回调。
 *
 */
interface BgmSelectListener {
    fun onBgmSelected(bgm: CaptureAudioModel)

    fun getCurrentBgmId(): String?

    fun getCurrentBgmName(): String?

    fun onBgmCleared()

    /**
     * 关闭 bgm
     */
    fun onBgmStop()
}
