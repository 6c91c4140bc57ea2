/*
 * Supplies the comment list's ad row: one override wraps a new PlayDetailAdView in a holder, the
 * other is handed each row's NativeAdBean.
 */
package com.lorrenia.quasato.newdetail.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.nativead.bean.NativeAdBean
import com.lorrenia.quasato.nativead.view.PlayDetailAdView
import com.quavarex.lego.LegoComponent

/**
 * The native ad row among the comments, in the play detail page's ad view.
 */
class CommentAdDelegate : LegoComponent<CommentAdDelegate.Holder, NativeAdBean>() {

    class Holder(val adView: PlayDetailAdView) : RecyclerView.ViewHolder(adView)

    override fun a(parent: ViewGroup): Holder = Holder(PlayDetailAdView(parent.context).apply {
        /**
         * List-level params, since the view is the row itself: full row width, height from its
         * content.
         */
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun a(holder: Holder, model: NativeAdBean) {
    }
}
