/*
 * Two-column grid feed of rooms for one room label, loaded by a RoomLabelPresenter built from that
 * label. Room cards take one column each, and every other item spans the full row.
 */
package com.lorrenia.voicex.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean
import com.lorrenia.voicex.callback.RoomLabelPresenter
import com.lorrenia.voicex.callback.VoiceCallback
import com.lorrenia.voicex.rank.RoomFeedAdapter

class CommonRoomFeedFragment : BaseRoomFeedFragment<Any, VoiceCallback, RoomLabelPresenter>(), VoiceCallback {

    companion object {
    }

    override fun createPresenter() = createRoomPresenter()

    override fun createAdapter(): LegoAdapter {
        return LegoAdapter().also { adapter ->
            adapter.a(true)

            adapter.register(RoomFeedAdapter(this))
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_common_room_feed

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                // Positions beyond the item list get the full width. For example, the items
                // [header, room, room, room] lay out as the header, then two rooms side by side,
                // then one room alone.
                if (adapter.getItems().size <= position){
                    return 2
                }
                if (adapter.getItems()[position] is PartyFeedRoomBean){
                    return 1
                }
                return 2
            }
        })
        return gridLayoutManager
    }

    /**
     * Uses the lazily read roomLabel, so the arguments must be set before the presenter is
     * created.
     */
    fun createRoomPresenter(): RoomLabelPresenter {
        return RoomLabelPresenter(roomLabel)
    }

}
