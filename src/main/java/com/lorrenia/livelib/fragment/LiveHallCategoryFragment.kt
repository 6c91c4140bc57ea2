/*
 * Supplies one category page of the live hall: it builds that category's presenter and reports a
 * page name such as "live_hall_5" when categoryId is 5.
 */
package com.lorrenia.livelib.fragment

import android.os.Bundle
import com.lorrenia.livelib.contract.LiveHallContract
import com.lorrenia.livelib.presenter.LiveHallCategoryPresenter

class LiveHallCategoryFragment : LiveHallBaseFragment() {

    override fun createPresenter(categoryID: String): LiveHallContract.CategoryPresenter {
        return LiveHallCategoryPresenter(categoryID, this, source)
    }

    override fun getCurrentPageName(): String {
        return "live_hall_" + categoryId
    }

    companion object {
        /**
         * Puts source under "SOURCE" and the category id under "CATEGORY_ID" in the arguments
         * bundle before the fragment is returned.
         */
        fun newInstance(source: String, categoryId: Int): LiveHallBaseFragment {
            val fragment = LiveHallCategoryFragment()
            val args = Bundle()
            args.putString("SOURCE", source)
            args.putInt("CATEGORY_ID", categoryId)
            fragment.arguments = args
            return fragment
        }
    }
}
