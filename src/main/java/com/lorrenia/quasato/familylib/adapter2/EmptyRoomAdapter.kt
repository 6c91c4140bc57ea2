/*
 * Supplies the empty-room placeholder row: it only inflates its own layout, and the tap handling
 * on bind comes from RoomAdapter.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.familylib.R

class EmptyRoomAdapter(onRoomClick: RoomAdapter.OnRoomClickListener)
    : RoomAdapter<EmptyRoomAdapter.EmptyRoomViewHolder, EmptyRoomAdapter.EmptyRoomModel>(onRoomClick) {

    override fun a(parent: ViewGroup): EmptyRoomViewHolder {
        val view = (LayoutInflater.from(parent.context))
                .inflate(R.layout.item_family_home_room_empty, parent, false)
        return EmptyRoomViewHolder(view)
    }

    /**
     * The id and deeplink are held twice, as these fields and as the base's _id and _deeplink, and
     * the base click handler reads the latter.
     */
    class EmptyRoomModel(@JvmField val id: String, @JvmField val deeplink: String)
        : RoomModel(id, deeplink)

    class EmptyRoomViewHolder(view: View)
        : RecyclerView.ViewHolder(view)
}
