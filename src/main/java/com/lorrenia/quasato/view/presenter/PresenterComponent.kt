/*
 * Builds recycler holders that pair an item view with a presenter and sends binds to that
 * presenter. createHolder asks subclasses for the view and the presenter and gives the presenter
 * the extra set through setExtra, so setExtra must run before holders are created. Full binds go
 * to the presenter's bindModel, while payload binds are passed to the base class.
 */
package com.lorrenia.quasato.view.presenter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class PresenterComponent<V : HasItemView, M : Any, P : ItemBinder<M, V>> : com.quavarex.lego.d<RecyclerView.ViewHolder, Any>() {
    inner class ViewHolder(itemView: View, val presenter: P) : RecyclerView.ViewHolder(itemView)

    private var extra: Any? = null
    fun setExtra(extra: Any?) {
        this.extra = extra
    }

    /**
     * A null parent throws NullPointerException.
     */
    override fun a(parent: ViewGroup?): RecyclerView.ViewHolder = createHolder(parent!!)

    /**
     * The holder cast is checked at runtime but the cast to M is not, so a wrong item type fails
     * later where it is used.
     */
    override fun a(holder: RecyclerView.ViewHolder?, item: Any?) {
        @Suppress("UNCHECKED_CAST")
        bindHolder(holder as PresenterComponent<V, M, P>.ViewHolder, item as M)
    }

    override fun a(holder: RecyclerView.ViewHolder?, item: Any?, payloads: MutableList<Any>?) {
        @Suppress("UNCHECKED_CAST")
        bindHolderWithPayloads(holder as PresenterComponent<V, M, P>.ViewHolder, item as M, payloads)
    }



    fun bindHolder(holder: ViewHolder, model: M) {
        holder.presenter.bindModel(model)
    }

    fun bindHolderWithPayloads(viewHolder: ViewHolder, model: M, payloads: MutableList<Any>?) {
        super.a(viewHolder, model, payloads)
    }

    /**
     * bindPresenter sees both the view and its presenter before the holder wraps the item view's
     * root.
     */
    fun createHolder(viewGroup: ViewGroup): ViewHolder {
        val item = createItemView(viewGroup)
        val presenter = createPresenter(item, extra)
        bindPresenter(item, presenter)
        return ViewHolder(item.getItemView(), presenter)
    }

    abstract fun createItemView(parent: ViewGroup): V
    abstract fun createPresenter(item: V, extra: Any?): P
    /**
     * Hook that does nothing by default.
     */
    open fun bindPresenter(itemView: V, presenter: P) {

    }
}
