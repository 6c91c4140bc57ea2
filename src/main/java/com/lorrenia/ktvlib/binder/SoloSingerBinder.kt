/*
 * Binds a PartyParcelHolder to an inflated solo-confirmation row. bindItem only records the item
 * on the holder, and the single click listener attached in onCreateViewHolder forwards that
 * recorded item.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.parcel.PartyParcelHolder
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder

class SoloSingerBinder(
    private val context: Context,
    private val clickListener: OnItemClickListener?
) : ItemViewBinder<PartyParcelHolder, SoloSingerBinder.SoloSingerViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SoloSingerViewHolder {
        return SoloSingerViewHolder(inflater.inflate(R.layout.item_party_chorus_confirm_solo, parent, false)).also { holder ->
            holder.itemView.setOnClickListener {
                // Reads holder.item when the click happens, so after recycling it reports the
                // current item, or null if the holder was never bound.
                clickListener?.onItemClick(it, holder.item)
            }
        }
    }

    class SoloSingerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The only per-row state; it is replaced on every bindItem.
         */
        var item: PartyParcelHolder? = null
    }

    override fun bindItem(holder: SoloSingerViewHolder, item: PartyParcelHolder) {
        holder.item = item
    }
}
