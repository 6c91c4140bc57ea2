/*
 * Shows rooms with KtvRoomBinder's view holder and click wiring, but inflates a horizontal item
 * layout; the layout resource is its only override.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.ItemLongClickListener
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener

class HorizontalRoomBinder(context: Context,
                           clickListener: OnItemClickListener?,
                           longClickListener: ItemLongClickListener?
) : KtvRoomBinder<KtvRoomBinder.RoomViewHolder>(context, clickListener, longClickListener) {
    override fun getLayoutRes() = R.layout.item_ktv_basic_room_horizontal
}
