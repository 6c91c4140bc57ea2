/*
 * Lays out each parent category row as a triangle indicator above a wrapping list of second-level
 * categories. createViewHolder inflates the row and paints both views with the style's parent
 * color. bindItem then gives the nested list a fresh SecondClassifyItem, a new
 * FlexboxLayoutManager and the row's children. A child tap passes from SecondClassifyAdapter
 * through SecondClassifyItem to this listener, together with the row's parentId.
 */
package com.lorrenia.quasato.general.view.classifylist.ui.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.quavarex.lego.d_2
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.view.classifylist.ui.ClassifyViewStyleModel
import com.lorrenia.quasato.general.view.classifylist.ui.TriangleIndicatorView
import com.lorrenia.quasato.general.view.classifylist.ui.item.SecondClassifyItem

/**
 * 父级分类
 *
 */
class ParentClassifyAdapter(private val style:ClassifyViewStyleModel) : d_2() {
    /**
     * Read at click time, so it may be set after rows are bound; while it is null, child taps are
     * dropped.
     */
    var listener: ParentClickListener? = null
    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    /**
     * Unchecked casts: a holder or model of any other type throws ClassCastException.
     */
    override fun a(holder: RecyclerView.ViewHolder, model: Any) {
        bindItem(holder as ParentViewHolder, model as Model)
    }

    fun bindItem(holder: ParentViewHolder, model: Model) {
        holder.getIndicatorView().setIndex(model.currentIndexOfSpan)
        // A new nested adapter on every bind, so a recycled row keeps neither the previous row's
        // children nor its click handler.
        val adapter = SecondClassifyItem(style)
        adapter.listener = object : SecondClassifyAdapter.ItemClickListener {
            override fun onSelected(id: Long?) {
                // The parentId comes from the model captured at bind time, so each tap reports the
                // row it was bound to.
                listener?.onSelected(model.parentId, id)
            }
        }
        holder.getContentList().adapter = adapter
        val layoutManager: FlexboxLayoutManager = FlexboxLayoutManager(holder.itemView.context)
        // These four calls configure the flexbox layout before it is attached to the nested list
        // below.
        layoutManager.o(2)
        layoutManager.f(0)
        layoutManager.m(1)
        layoutManager.n(0)
        holder.getContentList().layoutManager = layoutManager
        // The child list must be non-null, because the !! operator throws NullPointerException on
        // null.
        adapter.b(model.secondClassifyList!!)
    }

    fun createViewHolder(parent: ViewGroup): ParentViewHolder {
        val holder = ParentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_second_classify_parent, parent, false))
        // Both colors depend only on the style, so they are set once per holder instead of on
        // every bind.
        holder.getIndicatorView().setIndicatorColor(style.parentColor)
        holder.getContentList().setBackgroundColor(style.parentColor)
        return holder
    }


    data class Model(
        var index: Int = 0,
        var parentId: Long? = null,
        var secondClassifyList: List<SecondClassifyAdapter.Model>? = null,
        var currentIndexOfSpan: Int = 0

    )

    interface ParentClickListener {
        fun onSelected(parentId: Long?, id: Long?)
    }

    class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tivIndicator: TriangleIndicatorView =
            itemView.findViewById(R.id.tiv_indicator_view_second_classify_parent)
        private val rvContent: RecyclerView =
            itemView.findViewById(R.id.rv_content_view_second_classify_parent)

        fun getIndicatorView(): TriangleIndicatorView {
            return tivIndicator
        }

        fun getContentList(): RecyclerView {
            return rvContent
        }

    }
}
