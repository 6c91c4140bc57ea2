/*
 * Adapter that registers a vertical and a horizontal label binder, each wrapping the constructor's
 * listener so a tapped LabelBean from either layout reaches the same callback.
 */
package com.lorrenia.quasato.sing.labels

import com.quavarex.lego.LegoAdapter
import com.lorrenia.quasato.general.bean.LabelBean
import com.lorrenia.quasato.sing.adapter.HorizontalLabelBinder
import com.lorrenia.quasato.sing.adapter.VerticalLabelBinder

/**
 * The listener is fixed at construction; when it is null, taps in both binders do nothing.
 */
class LabelListComponent(val listener: LabelSelectListener?) : LegoAdapter() {

    init {
        register(VerticalLabelBinder(object : LabelSelectListener {
            override fun onLabelSelected(label: LabelBean) {
                listener?.onLabelSelected(label)
            }
        }))
        register(HorizontalLabelBinder(object : LabelSelectListener {
            override fun onLabelSelected(label: LabelBean) {
                listener?.onLabelSelected(label)
            }
        }))
    }

    interface LabelSelectListener {
        fun onLabelSelected(label: LabelBean)
    }
}
