/*
 * Inflates item_play_list rows and routes their clicks to an optional listener. Click handlers are
 * set once per holder when it is created. Each bind stores the current model as a tag on the row
 * and on its more button, so a click reports the last-bound model with the holder's adapter
 * position.
 */
package com.lorrenia.quasato.playmanager.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.playmanager.ui.model.PlayListItemViewModel
import com.lorrenia.quasato.playmanager.ui.playlist.PlayListViewHolder

class PlayListAdapter(val listener: ItemActionListener?) :
    d_2<PlayListViewHolder, PlayListItemViewModel>() {
    interface ItemActionListener {
        fun onItemClick(model: PlayListItemViewModel, position: Int)
        fun onActionClick(model: PlayListItemViewModel, position: Int)
    }

    override fun a(viewHolder: PlayListViewHolder, model: PlayListItemViewModel) {
        // Both views need the tag because each handler reads the tag from the view that was
        // clicked.
        viewHolder.itemView.setTag(R.id.key_model, model)
        viewHolder.moreButton.setTag(R.id.key_model, model)
        viewHolder.bind(model)

    }

    override fun a(parentView: ViewGroup): PlayListViewHolder {
        val view = LayoutInflater.from(parentView.context)
            .inflate(R.layout.item_play_list, parentView, false)
        return PlayListViewHolder(view).apply {
            itemView.setOnClickListener {
                // A view clicked before any bind has no tag, so the click is ignored.
                val model =
                    getTagModel(it, R.id.key_model) ?: return@setOnClickListener
                listener?.onItemClick(model, this.adapterPosition)
            }
            moreButton.setOnClickListener {
                val model =
                    getTagModel(it, R.id.key_model) ?: return@setOnClickListener
                listener?.onActionClick(model, this.adapterPosition)
            }
        }
    }

    private fun getTagModel(view: View, key: Int): PlayListItemViewModel? {
        return view.getTag(key) as PlayListItemViewModel?
    }
}
