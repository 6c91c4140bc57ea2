/*
 * Adapter with one ArtistLabelDelegate whose label taps, including a null LabelBean, pass
 * unchanged to the constructor's LabelRowListener; a null listener ignores them.
 */
package com.lorrenia.quasato.sing.labels

import com.quavarex.lego.LegoAdapter
import com.lorrenia.quasato.general.bean.LabelBean
import com.lorrenia.quasato.sing.adapter.ArtistLabelDelegate

class LabelRowComponent(val listener: LabelRowListener?) : LegoAdapter() {

    init {
        register(ArtistLabelDelegate(object : LabelRowListener {
            override fun onLabelSelected(bean: LabelBean?) {
                listener?.onLabelSelected(bean)
            }
        }))
    }

    interface LabelRowListener {
        fun onLabelSelected(bean: LabelBean?)
    }
}
