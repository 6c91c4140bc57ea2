/*
 * Posts ToggleEvent(true) on the RxBus for every scroll step moving downward (dy > 0); upward or
 * purely horizontal scrolling posts nothing.
 */
package com.lorrenia.quasato.sing.subpage2

import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.event.ToggleEvent

class SubpageScrollListener: RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy > 0)
            RxBus.getInstance().post(ToggleEvent(true))
    }
}
