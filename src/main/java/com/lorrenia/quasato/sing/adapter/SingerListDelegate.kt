/*
 * Shows a list of Artist objects as a four-column grid nested inside one row. Each holder owns its
 * own c_2 adapter and RecyclerView, set up once in createViewHolder with a PopularSingerDelegate
 * that wraps this delegate's listener. bind only turns the artists into PopularSingerDelegate
 * models and passes them to that adapter.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.quavarex.lego.d_2
import com.quavarex.lego.util.b_2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.Artist

/**
 * 歌手列表
 */
class SingerListDelegate(private var listener: PopularSingerDelegate.SingerClickListener? = null) : d_2<RecyclerView.ViewHolder, SingerListDelegate.Model>() {

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, model: Model) {
        bind(holder as SingerListViewHolder, model)
    }

    /**
     * A new list is built on every bind, with each artist's index as its id, so [A, B] becomes
     * Model(0, A) and Model(1, B). An empty singers list gives an empty list.
     */
    fun bind(holder: SingerListViewHolder, model: Model) {
        val list = ArrayList<PopularSingerDelegate.Model>()

        model.singers.forEachIndexed { index, artist ->
            list.add(PopularSingerDelegate.Model(index, artist))
        }

        holder.adapter.b(list)
    }

    inner class SingerListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        /**
         * Created once per holder, so rows never share an inner adapter.
         */
        val adapter = c_2()
    }

    data class Model(@JvmField var singers: List<Artist>)

    fun createViewHolder(parent: ViewGroup): SingerListViewHolder {
        /**
         * Inflated with attachToRoot false, so the outer RecyclerView attaches the view itself.
         */
        val viewHolder = SingerListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_singers_popular_list, parent, false))
        /**
         * Runs on every createViewHolder call, against the holder's own adapter.
         */
        viewHolder.adapter.a(PopularSingerDelegate(listener))
        viewHolder.recyclerView.isFocusableInTouchMode = false
        viewHolder.recyclerView.adapter = viewHolder.adapter
        /**
         * With a span count of 4, five artists fill one full row and one more cell in a second
         * row.
         */
        viewHolder.recyclerView.layoutManager = GridLayoutManager(parent.context, 4)
        viewHolder.recyclerView.itemAnimator = b_2()
        return viewHolder

    }
}
