package com.quasato.lorrenia.capturelib.capture.ui.adapter

import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter
import com.quavarex.lego.c_2
import java.lang.ref.WeakReference

/**
 * The props dialog's list: one [PropsAdapter] row per prop. A tap goes to the listener, which is
 * held weakly (the dialog clears it when it is dismissed), so the list keeps no dialog alive.
 */
class CapturePropsAdapter : c_2() {

    var callback: WeakReference<PropsAdapter.PropsClickListener>? = null
        private set

    init {
        val props = PropsAdapter()
        props.listener = object : PropsAdapter.PropsClickListener {
            override fun onItemClick(id: Int, position: Int, name: String?) {
                callback?.get()?.onItemClick(id, position, name)
            }
        }
        a(props)
    }

    fun setListener(listener: PropsAdapter.PropsClickListener?) {
        callback = listener?.let { WeakReference(it) }
    }

    fun setData(data: List<PropsAdapter.PropsModel>) {
        b(data)
    }
}
