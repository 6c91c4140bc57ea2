/*
 * Builds a lock-screen page from eight components, each created with the same context and handed
 * to the superclass's a in creation order. Every component's click callbacks funnel into one
 * optional LockerPageListener: single-action and URL callbacks go to onPrimaryAction, and "more"
 * callbacks go to onSecondaryAction. The listener field is read when a click happens rather than
 * when components are wired, so it can be assigned after construction. pageName and sourceName
 * reach only HeadedSongAdapter.
 */
package com.lorrenia.quasato.locker.page

import android.content.Context
import com.quavarex.lego.c_2
import com.lorrenia.quasato.locker.component.HeadedSongAdapter
import com.lorrenia.quasato.locker.component.KtvLiveAdapter
import com.lorrenia.quasato.locker.component.KtvSuggestAdapter
import com.lorrenia.quasato.locker.component.LiveAdapter
import com.lorrenia.quasato.locker.component.MessageAdapter
import com.lorrenia.quasato.locker.component.PlayControlComponent
import com.lorrenia.quasato.locker.component.SongSuggestAdapter
import com.lorrenia.quasato.locker.component.SuggestItemAdapter

class LockerPage(context: Context, private val pageName: String, private val sourceName: String) :
        c_2() {

    /**
     * Read through a safe call in every callback, so clicks made while this is null are dropped
     * silently.
     */
    var listener: LockerPageListener? = null

    init {
        a(false)

        val control = PlayControlComponent(context)
        // Each anonymous callback captures the page, not the current listener value, so
        // reassigning listener redirects all components at once.
        control.setListener(object : PlayControlComponent.OnActionListener {
            override fun onActionClick(action: String?) {
                listener?.onPrimaryAction(action)
            }
        })
        a(control)

        val messageItem = MessageAdapter(context)
        messageItem.listener = (object : MessageAdapter.OnMessageActionListener {
            override fun onActionClick(action: String?) {
                listener?.onPrimaryAction(action)
            }
        })
        a(messageItem)

        val ktv = KtvLiveAdapter(context)
        ktv.listener = (object : KtvLiveAdapter.OnItemClickListener {
            override fun onActionClick(action: String?) {
                listener?.onPrimaryAction(action)
            }
        })
        a(ktv)

        val live = LiveAdapter(context)
        live.listener = (object : LiveAdapter.OnLiveActionListener {
            override fun onActionClick(action: String?) {
                listener?.onPrimaryAction(action)
            }
        })
        a(live)

        val suggest = SuggestItemAdapter(context)
        // This adapter has two callbacks: an item action maps to primary, and its "more" click
        // maps to secondary.
        suggest.listener = (object: SuggestItemAdapter.OnSuggestItemActionListener {
            override fun onActionClick(action: String?) {
                listener?.onPrimaryAction(action)
            }

            override fun onMoreClick(action: String?) {
                listener?.onSecondaryAction(action)
            }
        })
        a(suggest)

        val ktvSuggest = KtvSuggestAdapter(context)
        // Same two-way split as the suggest adapter: action goes to primary, more goes to
        // secondary.
        ktvSuggest.listener = (object : KtvSuggestAdapter.OnSuggestActionListener {
            override fun onActionClick(action: String?) {
                listener?.onPrimaryAction(action)
            }

            override fun onMoreClick(action: String?) {
                listener?.onSecondaryAction(action)
            }
        })
        a(ktvSuggest)

        val song = SongSuggestAdapter(context)
        song.listener = (object : SongSuggestAdapter.OnSongActionListener {
            // The non-null url is forwarded into the nullable primary parameter, so URLs and
            // action strings arrive through the same method.
            override fun onActionUrl(url: String) {
                listener?.onPrimaryAction(url)
            }
        })
        a(song)

        // The only component constructed with the page and source names.
        val headedSong = HeadedSongAdapter(context, pageName, sourceName)
        headedSong.listener = (object : HeadedSongAdapter.HeadedSongActionListener {
            override fun onActionUrl(url: String) {
                listener?.onPrimaryAction(url)
            }

            override fun onMoreClick(action: String?) {
                listener?.onSecondaryAction(action)
            }
        })
        a(headedSong)
    }

    /**
     * onPrimaryAction receives both action strings and URLs from different adapters with no source
     * tag, so implementers must tell them apart by content.
     */
    interface LockerPageListener {
        fun onPrimaryAction(action: String?)
        fun onSecondaryAction(action: String?)
    }

}
