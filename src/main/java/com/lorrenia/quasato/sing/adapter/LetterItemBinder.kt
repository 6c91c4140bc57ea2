/*
 * Binds a single-text row inflated from item_singer_letter_sticky that shows an artist's
 * firstLetter. It has no listener, so these rows take no taps. a(parent) and a(holder, data)
 * delegate to createViewHolder and bind.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.Artist

class LetterItemBinder() : d_2<LetterItemBinder.LetterViewHolder, LetterItemBinder.Model>() {

    /**
     * Holds a whole Artist, although bind reads only its firstLetter.
     */
    data class Model(@JvmField var artist: Artist)

    inner class LetterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_name)
    }

    override fun a(parent: ViewGroup): LetterViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: LetterViewHolder, data: Model) {
        return bind(holder, data)
    }

    fun createViewHolder(parent: ViewGroup): LetterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_singer_letter_sticky, parent, false)
        return LetterViewHolder(view)
    }

    fun bind(viewHolder: LetterViewHolder, model: Model) {
        viewHolder.nameView.text = model.artist.firstLetter
    }
}
