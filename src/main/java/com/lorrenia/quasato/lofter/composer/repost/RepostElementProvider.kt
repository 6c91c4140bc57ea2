/*
 * Pairs repost data with a RepostElementView. createView builds the view and attaches it to the
 * given parent, while setData and buildData only store and hand back the same RepostData object,
 * which stays null until setData is called.
 */
package com.lorrenia.quasato.lofter.composer.repost

import android.view.ViewGroup
import com.lorrenia.quasato.lofter.composer.base.ComposerItemHolder

class RepostElementProvider : ComposerItemHolder<RepostData>() {
    private var repostData: RepostData? = null

    override val type: Int
        get() = 5

    override fun createView(viewGroup: ViewGroup): RepostElementView {
        return RepostElementView(viewGroup.context).apply {
            viewGroup.addView(this)
        }
    }

    override fun setData(data: RepostData?) {
        repostData = data
    }

    override fun buildData(): RepostData? {
        return repostData
    }
}
