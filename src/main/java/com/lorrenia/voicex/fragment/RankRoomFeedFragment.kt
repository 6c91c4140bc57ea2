/*
 * Shows a feed of rooms in a two-column grid where PartyFeedRoomBean cards sit side by side and
 * every other item spans the full width. The presenter comes from subscribeLogout, which only
 * constructs a RelatedRoomPresenter. The room and admin adapters receive this fragment. On logout
 * the fragment also removes the related-room feed entry from CacheStore.
 */
package com.lorrenia.voicex.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean
import com.lorrenia.quasato.user.model.LogoutEvent
import com.lorrenia.voicex.bean.AdminOfRoomBean
import com.lorrenia.voicex.callback.RelatedRoomPresenter
import com.lorrenia.voicex.callback.VoiceRoomCallback
import com.lorrenia.voicex.rank.AdminOfRoomAdapter
import com.lorrenia.voicex.rank.RelatedFeedCategoryAdapter
import com.lorrenia.voicex.rank.RelatedFeedEmptyAdapter
import com.lorrenia.voicex.rank.RoomFeedAdapter

class RankRoomFeedFragment : BaseRoomFeedFragment<Any, VoiceRoomCallback, RelatedRoomPresenter>(), VoiceRoomCallback {

    companion object {
        private const val CACHE_KEY_RELATED_ROOM_FEED = "cache_key_related_room_feed"
    }

    override fun createPresenter(): RelatedRoomPresenter {
        return subscribeLogout()
    }

    fun subscribeLogout() = RelatedRoomPresenter()

    override fun createAdapter(): LegoAdapter {
        return LegoAdapter().apply {
            a(RoomFeedAdapter(this@RankRoomFeedFragment))
            a(RelatedFeedEmptyAdapter())
            a(RelatedFeedCategoryAdapter())
            a(AdminOfRoomAdapter(this@RankRoomFeedFragment))
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_common_room_feed

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false).apply {
            // room cards take one column, everything else spans the full row
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // A position at or past the end of the item list takes the full row instead of
                    // indexing out of range.
                    if (adapter.getItems().size <= position) return 2
                    // With 2 spans, two PartyFeedRoomBean items share a row, while an
                    // AdminOfRoomBean or any other type fills a row alone.
                    return when (adapter.getItems()[position]) {
                        is AdminOfRoomBean -> 2
                        is PartyFeedRoomBean -> 1
                        else -> 2
                    }
                }
            }
        }
    }

    override fun onLogout(event: LogoutEvent) {
        super.onLogout(event)
        // Drops the feed cached under CACHE_KEY_RELATED_ROOM_FEED after the base class has handled
        // the logout event.
        CacheStore.getInstance().remove(CACHE_KEY_RELATED_ROOM_FEED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
