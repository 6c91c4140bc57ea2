/*
 * Supplies the grid cell that works as an add button: it inflates the add layout into
 * AddViewHolder and sends a tap anywhere on the cell to the listener's onAddClick.
 */
package com.lorrenia.quasato.lofter.composer.image

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R

class AddImageDelegate : d_2<RecyclerView.ViewHolder, AddImageDelegate.AddItem>() {
    var listener: AddListener? = null

    override fun a(parent: ViewGroup) =
            createAddViewHolder(parent)

    override fun a(holder: RecyclerView.ViewHolder, model: AddItem) =
            bindAddHolder(holder as AddViewHolder, model)

    fun createAddViewHolder(parent: ViewGroup) =
            AddViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image_element_add, parent, false)).apply {
                // The lambda reads listener at tap time, so it may be set after holders exist;
                // while it is null, taps do nothing.
                itemView.setOnClickListener { listener?.onAddClick() }
            }


    fun bindAddHolder(holder: AddViewHolder, model: AddItem) {
        // The add button has nothing to bind
    }

    class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds no fields; ImageComposerView appends one instance to stand for the add cell.
     */
    class AddItem

    interface AddListener {
        fun onAddClick()
    }
}
