/*
 * Builds a list adapter for a friend-finding screen: a category list, user rows with follow turned
 * on, and plain loading, header, section-title and footer rows. Category and user clicks go to the
 * SectionListener read at event time, so nothing is delivered while it is null.
 */
package com.lorrenia.quasato.connect.adapter

import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.LoadingComponent
import com.lorrenia.common.view.recyclerview.trace.TraceLegoAdapter
import com.lorrenia.quasato.user.adapter.FindFriendAdapter
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter

class SectionAdapter : TraceLegoAdapter() {

    interface SectionListener {
        fun onTypeSelected(type: Int)
        fun onUserFollowed(userId: String)
        fun onUserUnfollowed(userId: String)
    }

    var listener: SectionListener? = null

    init {
        a(true)
        b(false)
        val findFriendAdapter = FindFriendAdapter().also {
            it.listener = (object : FindFriendAdapter.FindFriendListener {
                override fun onItemClick(type: Int) {
                    // The type comes from the category adapter unchanged.
                    listener?.onTypeSelected(type)
                }
            })
        }
        val followFriendAdapter = FollowFriendAdapter().also {
            // Follow is switched on before the listener is attached; ConnectAdapter's instance of
            // this adapter never calls it.
            it.setFollowEnabled(true)
            it.clickListener = object : FollowFriendAdapter.FriendActionListener {
                override fun onItemClick(userId: String) {
                    listener?.onUserFollowed(userId)
                }

                override fun onFollowClick(userId: String) {
                    listener?.onUserUnfollowed(userId)
                }
            }
        }
        register(findFriendAdapter)
        register(followFriendAdapter)
        // These four rows get no listener, so they only display data.
        register(LoadingComponent())
        register(CommonHeaderComponent())
        register(SectionBinder())
        register(CommonFooterComponent())
    }

}
