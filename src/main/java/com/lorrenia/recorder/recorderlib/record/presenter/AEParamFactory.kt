/*
 * Stateless factory in which each invoke call returns a new AEParam.
 */
package com.lorrenia.recorder.recorderlib.record.presenter

import com.lorrenia.quasato.audio.parms.effect.AEParam

internal object AEParamFactory : Function0<AEParam> {
    override fun invoke(): AEParam {
        return AEParam()
    }

}
