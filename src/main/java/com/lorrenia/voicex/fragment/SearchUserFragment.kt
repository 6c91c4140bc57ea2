/*
 * User search results page that shares the BaseSearchRoomFragment flow: a lazily built
 * UserSearchPresenter backs both presenter getters, and SearchUserBinder renders SearchUserBean
 * rows. A tap on a row opens that user's KTV room by uid with page log info, then records a
 * user_click event.
 */
package com.lorrenia.voicex.fragment

import android.view.View
import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.ktvlib.ActivityJumpUtil
import com.lorrenia.ktvlib.binder.SearchUserBinder
import com.lorrenia.ktvlib.contract.SearchHistoryContract
import com.lorrenia.ktvlib.fragment.BaseSearchRoomFragment
import com.lorrenia.ktvlib.presenter.UserSearchPresenter
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.ktv.bean.SearchUserBean

class SearchUserFragment : BaseSearchRoomFragment() {
    override fun getBasePresenter(): BasePresenter {
        return getPresenter()
    }

    override fun registerItemTypes(typeAdapter: MultiTypeAdapter) {
        // context!! requires the fragment to be attached when item types are registered.
        val searchUserBinder = SearchUserBinder(context!!, this, this)
        typeAdapter.register(SearchUserBean::class.java, searchUserBinder)
    }

    override fun onItemClicked(view: View, model: Any?, vararg payloads: Any) {
        // The LogSource cast runs before the type check, so the host context must support it even
        // for taps that are ignored; only SearchUserBean models lead anywhere.
        val logSource = context as LogSource?
        if (model is SearchUserBean) {
            ActivityJumpUtil.startStarKtvRoom(
                context,
                model.uid,
                LogRecordBean.obtain(logSource!!.getCurrentPageName(), logSource.getSourceName())
            )
            EventLogger.getInstance().logEvent("search_page", "user_click", source, null)
        }
    }

    override fun getPresenter(): SearchHistoryContract.View2 {
        // Built on the first request and reused afterwards, so both getters return the same
        // presenter.
        if (this.presenter == null) {
            this.presenter = UserSearchPresenter(this)
        }
        return this.presenter
    }

    override fun getSearchPageName(): String {
        return "search_user"
    }

}
