/*
 * Declares the contract for a mixed-record presenter. It keeps a current integer mode, checks and
 * selects modes, filters a mode-name list for its MixRecordView, and hands out a RecordController,
 * which may throw SMAudioException.
 */
package com.lorrenia.quasato.mixrecord

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.controller.RecordController

abstract class MixRecordPresenter: BasePresenter<MixRecordView>() {
    abstract val mode: Int

    abstract fun isModeSupported(mode: Int): Boolean

    abstract fun setMode(mode: Int)

    abstract fun selectMode(mode: Int)

    abstract fun loadModes(modes: Array<String>?, selectedMode: Int?)

    /**
     * 拿到内部的 RecordController
     */
    @Throws(SMAudioException::class)
    abstract fun getController(): RecordController

    public override fun getViewClass(): Class<*> {
        return MixRecordView::class.java
    }
}
