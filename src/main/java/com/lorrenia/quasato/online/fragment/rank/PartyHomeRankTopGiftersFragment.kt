/*
 * Gives the base tab the key party_tab_rank_topgifters for its presenter and binders. newInstance
 * stores the user id among the arguments.
 */
package com.lorrenia.quasato.online.fragment.rank

import android.os.Bundle

/** The party rankings' top gifters tab. */
class PartyHomeRankTopGiftersFragment : PartyHomeRankBaseFragment() {

    override val rankType = "party_tab_rank_topgifters"

    companion object {
        @JvmStatic
        fun newInstance(userId: String?) = PartyHomeRankTopGiftersFragment().apply { arguments = Bundle().apply { putString(ARG_USER_ID, userId) } }
    }
}
