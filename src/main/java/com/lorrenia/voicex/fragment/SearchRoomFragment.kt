/*
 * Room search results page built on BaseSearchRoomFragment: a lazily created RoomSearchPresenter
 * serves both presenter getters, and a KeywordRoomBinder renders RoomBean rows. Once the view
 * exists, it subscribes to RoomInfoChangedEvent on the RxBus and patches matching rows in place,
 * so the results stay current while the list is open. A row tap opens the room with log info taken
 * from the host context and records a room_click event.
 */
package com.lorrenia.voicex.fragment

import android.os.Bundle
import android.view.View
import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.ktvlib.ActivityJumpUtil
import com.lorrenia.ktvlib.binder.KeywordRoomBinder
import com.lorrenia.ktvlib.contract.SearchHistoryContract
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent
import com.lorrenia.ktvlib.fragment.BaseSearchRoomFragment
import com.lorrenia.ktvlib.presenter.RoomSearchPresenter
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.ktv.bean.RoomBean

class SearchRoomFragment : BaseSearchRoomFragment() {
    override fun getBasePresenter(): BasePresenter {
        return getPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeRoomChanges()
    }

    override fun getPresenter(): SearchHistoryContract.View2 {
        // Created once and then reused, so getBasePresenter and getPresenter hand out the same
        // instance.
        if (this.presenter == null) {
            this.presenter = RoomSearchPresenter(this)
        }
        return this.presenter
    }

    ///房间更新消息
    private fun observeRoomChanges() {
        val disposable = RxBus.getInstance().toObservable(
            RoomInfoChangedEvent::class.java
        )
            .subscribe({ roomInfoChangedEvent ->
                val id = roomInfoChangedEvent.id
                val bean = roomInfoChangedEvent.room
                val type = roomInfoChangedEvent.type
                // Only event types 256 to 259 and 4 to 6 are handled; any other type returns
                // before the list is scanned.
                if (type != 256 && type != 257 &&
                    type != 258 && type != 259 &&
                    type != 4 && type != 5 &&
                    type != 6
                ) return@subscribe
                // The loop does not stop at the first hit, so every RoomBean carrying the event's
                // id is updated and notified.
                for (i in items.indices) {
                    val item = items[i]
                    if (item is RoomBean && id == item.id) {
                        // Type 256 swaps in the whole new bean. The other types copy only their
                        // own fields onto the existing item (cover; online and singer counts;
                        // level and its image; guardian) and dereference the event's room with !!,
                        // so the room must be non-null for them.
                        when (type) {
                            256 -> items[i] = bean
                            257 -> item.coverImage = bean!!.coverImage
                            258 -> {
                                item.onlineCount = bean!!.onlineCount
                                item.singerCount = bean.singerCount
                            }
                            259 -> {
                                item.level = bean!!.level
                                item.levelImage = bean.levelImage
                            }
                            4, 5, 6 -> item.guardian =
                                bean!!.guardian
                        }
                        // Indexes in items are mapped with toAdapterPosition before notifying
                        // the adapter.
                        adapter.notifyItemChanged(i)
                    }
                }
            }) { throwable -> Logger2.d("SearchRoomFragment", throwable.message) }
        addDisposable(disposable)
    }

    override fun registerItemTypes(typeAdapter: MultiTypeAdapter) {
        // context!! requires the fragment to be attached when item types are registered.
        val keywordRoomBinder = KeywordRoomBinder(context!!, this, this)
        typeAdapter.register(RoomBean::class.java, keywordRoomBinder)
    }

    override fun onItemClicked(view: View, model: Any?, vararg payloads: Any) {
        // The host context must implement LogSource: a null context fails at ls!! and any other
        // type fails at the cast. The model must likewise be a RoomBean.
        val ls = context as LogSource?
        ActivityJumpUtil.jumpToKtvRoomWithLog(
            context,
            model as RoomBean,
            LogRecordBean.obtain(ls!!.getCurrentPageName(), ls.getSourceName()),
            LogBypassBean(model.rInfo, ls.getCurrentPageName())
        )
        EventLogger.getInstance().logEvent("search_page", "room_click", source, null)
    }

    override fun getSearchPageName(): String {
        return "search_room"
    }
}
