/*
 * Builds the list adapter for the contacts guide, which shows two kinds of rows, and exposes one
 * listener that receives follow toggles from the recommended-user rows.
 */
package com.lorrenia.quasato.user.guide

import com.lorrenia.common.view.recyclerview.trace.TraceLegoAdapter
import com.lorrenia.quasato.user.adapter.NextGuideFamilyBinder
import com.lorrenia.quasato.user.adapter.RecommendUserBinder

class ContactsGuideAdapter : TraceLegoAdapter() {

    var listener: ItemActionListener? = null

    interface ItemActionListener {
        fun onFollowChanged(model: RecommendUserBinder.RecommendUserModel, isFollow: Boolean)
    }

    init {
        setHasStableIds(true)
        // This bridge reads the outer listener each time a row is toggled, so a listener set after
        // construction still receives the events.
        val userlistener = object : RecommendUserBinder.RecommendUserListener {
            override fun onCheckedChange(model: RecommendUserBinder.RecommendUserModel, isFollow: Boolean) {
                listener?.onFollowChanged(model, isFollow)
            }
        }
        register(NextGuideFamilyBinder())
        register(RecommendUserBinder().apply {
            listener = userlistener
        })
    }


}
