/*
 * Runs a paged user search for a keyword, on top of SearchHistoryPresenter's history handling.
 * Paging follows a token from each reply instead of a page number: refresh clears the token and
 * calls searchUser with the keyword, while loadMore passes the stored token to searchUserNextPage.
 * search saves the keyword with the current time in the history store before searching. Requests
 * are registered in the inherited disposables, so stop cancels them.
 */
package com.lorrenia.ktvlib.presenter

import android.text.TextUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.contract.SearchHistoryContract
import com.lorrenia.quasato.general.bean.SearchHistoryBean
import com.lorrenia.quasato.general.history.SearchHistoryStore
import com.lorrenia.quasato.ktv.bean.SearchUserDataBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient

class UserSearchPresenter(view: SearchHistoryContract.Presenter) : SearchHistoryPresenter(view) {

    private val tag = javaClass.simpleName
    private val api = KtvHttpClient.instance
    private val users = ArrayList<Any?>()
    private var keyword: String = ""
    /**
     * Next-page token from the last reply; it is null from the start of a refresh until that reply
     * arrives.
     */
    private var nextCallBack: String? = null

    override fun search(keyword: String) {
        this.keyword = keyword
        SearchHistoryStore.instance().saveHistory(SearchHistoryBean(keyword, System.currentTimeMillis()))
        refresh()
    }

    override fun refresh() {
        searchUsers(true)
    }

    override fun loadMore() {
        searchUsers(false)
    }

    private fun searchUsers(refresh: Boolean) {
        // Reset before the request is sent, so a loadMore issued while a refresh is pending passes
        // null.
        if (refresh) nextCallBack = null

        val subscriber = object : ApiSubscriber<SearchUserDataBean>() {
            override fun onSuccess(model: SearchUserDataBean) {
                if (refresh) users.clear()
                // A null or empty user list adds nothing; the non-null assertion relies on this
                // check.
                if (!CollectionUtils.isEmpty(model.userList)) users.addAll(model.userList!!)
                // The token is replaced even when the reply has none, and loading more stays on
                // only while a token is present.
                nextCallBack = model.nextCallBack
                view.setLoading(!TextUtils.isEmpty(model.nextCallBack))
            }

            override fun onFinish() {
                if (mode)
                    if (users.isNotEmpty()) view.showHistory(users as List<SearchHistoryBean>)
                    else view.loadHistory()
                Logger2.debug(tag, "onFinish")
            }

            override fun showError(errorCode: Int, message: String) {
                Logger2.debug(tag, "onApiError " + errorCode + ", " + message)
                // An API error is passed to the view as onEmpty.
                view.onEmpty()
            }

            override fun onNetworkError() {
                Logger2.debug(tag, "onNetError")
                // A network error is passed to the view as removeAll.
                view.removeAll()
            }
        }
        (if (refresh) api.api.searchUser(keyword) else api.api.searchUserNextPage(nextCallBack))
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        disposables.add(subscriber.disposable)
    }
}
