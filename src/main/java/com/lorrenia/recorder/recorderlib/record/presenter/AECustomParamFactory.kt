/*
 * Stateless factory in which each invoke call returns a new AECustomParam.
 */
package com.lorrenia.recorder.recorderlib.record.presenter

import com.lorrenia.quasato.audio.parms.effect.AECustomParam

internal object AECustomParamFactory : Function0<AECustomParam> {
    override fun invoke(): AECustomParam {
        return AECustomParam()
    }
}
