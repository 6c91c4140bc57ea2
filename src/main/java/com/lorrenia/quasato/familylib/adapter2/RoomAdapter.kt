/*
 * Base for room list adapters whose rows report a tap as the model's id and deeplink to a shared
 * listener, so a subclass such as EmptyRoomAdapter only creates its holder.
 */
package com.lorrenia.quasato.familylib.adapter2

import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2

/**
 * @FIleName: com.lorrenia.quasato.familylib.adapter2.RoomAdapter
 */
abstract class RoomAdapter<H : RecyclerView.ViewHolder, M : RoomAdapter.RoomModel>(val listener: OnRoomClickListener)
    : d_2<H, M>() {

    override fun a(holder: H, model: M) {
        holder.itemView.setOnClickListener {
            listener.onRoomClick(model._id, model._deeplink)
        }
    }

    interface OnRoomClickListener {
        fun onRoomClick(id: String?, deepLink: String?)
    }

    open class RoomModel(val _id: String, val _deeplink: String)
}
