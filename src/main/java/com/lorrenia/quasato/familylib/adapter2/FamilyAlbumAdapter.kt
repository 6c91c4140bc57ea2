/*
 * Shows a single "create album" entry in a delegate-based list. The model class carries no data,
 * so binding does nothing but attach a click listener. The holder is inflated from the create
 * layout. Clicks on its container layout, not on the inner button view, start the album
 * build-and-edit screen with a null second argument, using the holder's own item view context.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.FamilyAlbumBuildAndEditActivity
import com.lorrenia.quasato.familylib.R

class FamilyAlbumAdapter : ItemDelegate<FamilyAlbumAdapter.AlbumCreateModel, FamilyAlbumAdapter.CreateViewHolder>() {

    class CreateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val createButton: TextView by bindView(R.id.btn_create)
        val lytCreateButton: LinearLayout by bindView(R.id.lyt_create_album)
    }

    override fun a(parent: ViewGroup): CreateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_family_album_create, parent, false)
        return CreateViewHolder(view)
    }

    override fun a(holder: CreateViewHolder, model: AlbumCreateModel) {
        bindAlbumItem(holder, model)
    }

    private fun bindAlbumItem(holder: CreateViewHolder, item: AlbumCreateModel) {
        // A new listener is set on every bind, replacing any earlier one on a recycled holder.
        holder.lytCreateButton.setOnClickListener(CreateButtonClickListener(holder))
    }

    class AlbumCreateModel

    private class CreateButtonClickListener(val holder: CreateViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            FamilyAlbumBuildAndEditActivity.start(holder.itemView.context, null)
        }
    }
}
