/*
 * Creates an AtUserAdapter, passes it to the base class through a, and relays the adapter's user
 * clicks to the controller's own listener, so callers only need to set listener here.
 */
package com.lorrenia.quasato.contentclassify.atuser.controller

import com.quavarex.lego.c_2
import com.lorrenia.quasato.contentclassify.atuser.adapter.AtUserAdapter

class AtUserController : c_2() {

    init {
        this.c(true)
        this.a(AtUserAdapter().apply {
            listener = object : AtUserAdapter.OnUserClickListener {
                override fun onUserClick(id: String?) {
                    // forward clicks to the controller's own listener
                    this@AtUserController.listener?.onUserClick(id)
                }
            }
        })
    }

    /**
     * Read at each click, so it can be set after construction; while it is null, clicks are
     * dropped.
     */
    var listener: com.lorrenia.quasato.contentclassify.atuser.adapter.AtUserAdapter.OnUserClickListener? = null
}
