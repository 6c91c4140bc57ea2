/*
 * RxJava mapper from a props database model to its icon URL, giving an empty string when it is
 * null.
 */
package com.lorrenia.recorder.recorderlib.record.fragment

import com.lorrenia.quasato.general.db.props.PropsDBModel
import io.reactivex.functions.Function

internal object NullToEmptyMapper : Function<PropsDBModel, String> {
    override fun apply(it: PropsDBModel): String {
        return it.iconUrl ?: ""
    }
}
