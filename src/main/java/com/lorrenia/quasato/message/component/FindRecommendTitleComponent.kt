/*
 * Lays out a title and a "more" label side by side in a horizontal LinearLayout and binds both
 * from the Model. Tapping "more" routes the Model's link through UrlRouter.
 */
package com.lorrenia.quasato.message.component

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.framework.utils.UrlRouter

/**
 * The title above the recommended users of a message list, with a "see more" that opens its link.
 */
class FindRecommendTitleComponent : d<FindRecommendTitleComponent.Holder, FindRecommendTitleComponent.Model>() {

    class Model(@JvmField val title: String?, @JvmField val more: String?, @JvmField val link: String?)

    class Holder(val root: LinearLayout, val title: TextView, val more: TextView) : RecyclerView.ViewHolder(root)

    override fun a(parent: ViewGroup): Holder {
        val root = LinearLayout(parent.context)
        val title = TextView(parent.context)
        val more = TextView(parent.context)
        /**
         * Width 0 with weight 1 lets the title take all the space the "more" label leaves, which
         * pushes the label to the right end.
         */
        root.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(more)
        return Holder(root, title, more)
    }

    override fun a(holder: Holder, model: Model) {
        holder.title.text = model.title
        holder.more.text = model.more
        holder.more.setOnClickListener { model.link?.let { link -> UrlRouter.openUrl(it.context, "imy://" + link) } }
    }
}
