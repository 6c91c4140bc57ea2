/*
 * Builds the list adapter for a contacts-connect screen: it creates child adapters and components,
 * routes their click callbacks to one ConnectListener, and registers them. Each callback reads
 * `listener` when its event fires, so a listener set after construction still gets events, and
 * events are dropped while it is null.
 */
package com.lorrenia.quasato.connect.adapter

import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.EmptyComponent
import com.lorrenia.common.component.LoadingComponent
import com.lorrenia.common.component.LoadingItemComponent
import com.lorrenia.common.component.LoadMoreComponent
import com.lorrenia.common.component.StickySepComponent
import com.lorrenia.common.view.recyclerview.trace.TraceLegoAdapter
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.lorrenia.quasato.user.adapter.InviteFriendAdapter
import com.lorrenia.quasato.user.connect.adapter.FollowAllAdapter

class ConnectAdapter : TraceLegoAdapter() {

    /**
     * Each child callback wired in init calls exactly one of these methods, so a new child
     * callback needs a matching method here.
     */
    interface ConnectListener {
        fun onHeaderClicked()
        fun onSyncClicked()
        fun onUserFollowed(userId: String)
        fun onUserUnfollowed(userId: String)
        fun onPhoneInvited(phone: String)
    }

    /**
     * Nullable and used only through safe calls, so leaving it unset makes every forwarded click a
     * no-op.
     */
    var listener: ConnectListener? = null

    init {
        a(true)
        b(false)
        // The invite row's phone number is passed on unchanged to onPhoneInvited.
        val inviteFriendAdapter = InviteFriendAdapter().also {
            it.listener = object : InviteFriendAdapter.InviteFriendListener {
                override fun onInviteClick(phone: String) {
                    listener?.onPhoneInvited(phone)
                }
            }
        }
        // Both user-row callbacks pass the row's user id through as given.
        val followFriendAdapter = FollowFriendAdapter().also {
            it.clickListener = object : FollowFriendAdapter.FriendActionListener {
                override fun onItemClick(userId: String) {
                    listener?.onUserFollowed(userId)
                }

                override fun onFollowClick(userId: String) {
                    listener?.onUserUnfollowed(userId)
                }
            }
        }

        val followAllAdapter = FollowAllAdapter().also {
            it.listener = (object : FollowAllAdapter.OnFollowAllListener {
                override fun onFollowAllClick() {
                    listener?.onSyncClicked()
                }
            })
        }

        // Retry from the loading row is forwarded as a header click rather than through a method
        // of its own.
        val loadingComponent = LoadingComponent().also {
            it.setListener(object : LoadingComponent.LoadingListener {
                override fun onRetry() {
                    listener?.onHeaderClicked()
                }

            })
        }

        // Registration runs once, in init; only these four registered items have callbacks.
        register(followAllAdapter)
        register(inviteFriendAdapter)
        register(followFriendAdapter)
        register(loadingComponent)
        // the contacts page's rows: while the contacts are matched, more to load, the sections' titles
        register(LoadingItemComponent())
        register(LoadMoreComponent())
        register(StickySepComponent())
        register(EmptyComponent())
        register(CommonHeaderComponent())
    }

}
