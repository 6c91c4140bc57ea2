/*
 * Owns a single MedalItemDelegate built for the given userId and registers it. The delegate's
 * click callbacks are forwarded to OnItemBindListener.onBind. setHighlight switches the shake
 * highlighting on or off for the whole list.
 */
package com.lorrenia.quasato.profile.medaledit.adapter

import com.quavarex.lego.c_2

class MedalListAdapter(private val userId: String?) : c_2() {

    private var delegate: MedalItemDelegate? = null
    interface OnItemBindListener {
        fun onBind(holder: MedalItemDelegate.MedalViewHolder, needHighlight: Boolean)
    }

    var listener: OnItemBindListener? = null

    init {
        a(true)
        b(false)
        delegate = MedalItemDelegate(userId)
        delegate?.let {
            // The wrapper reads listener at click time, so callers can assign it after
            // construction.
            it.listener = object : MedalItemDelegate.OnMedalClickListener {
                override fun onMedalClick(holder: MedalItemDelegate.MedalViewHolder, highlightEnabled: Boolean) {
                    listener?.onBind(holder, highlightEnabled)
                }
            }
        }
        a(delegate)
    }

    fun setHighlight(need: Boolean) {
        delegate?.highlightEnabled = need
        // A full rebind is needed because each visible cell starts or clears its animation only in
        // bindMedal.
        notifyDataSetChanged()
    }

}
