/*
 * Adapter with one TagLabelDelegate whose label clicks, possibly with a null LabelBean, are
 * forwarded to the constructor's OnLabelClickListener, or dropped when that listener is null.
 */
package com.lorrenia.quasato.sing.labels

import com.quavarex.lego.LegoAdapter
import com.lorrenia.quasato.general.bean.LabelBean
import com.lorrenia.quasato.sing.adapter.TagLabelDelegate

class TopLabelComponent(val listener: OnLabelClickListener?) : LegoAdapter() {

    init {
        register(TagLabelDelegate(object : OnLabelClickListener {
            override fun onLabelClick(bean: LabelBean?) {
                listener?.onLabelClick(bean)
            }
        }))
    }


    interface OnLabelClickListener {
        fun onLabelClick(bean: LabelBean?)
    }
}
