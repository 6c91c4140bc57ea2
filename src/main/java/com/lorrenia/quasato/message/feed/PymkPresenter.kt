/*
 * Loads the recommended-users list and follows users from it. loadNotices turns the server's
 * friends into FriendItem rows kept in a shared users list and shows them. onFollow sends a follow
 * request and, on success, marks the matching rows as followed and shows the whole list again.
 * Both requests register their disposables with the presenter, so their lifetime is tied to it.
 * Errors reach the view as one message, with the server text preferred over a local fallback.
 */
package com.lorrenia.quasato.message.feed

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.contract.NoticeContract
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter.FriendItem
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.RecommendFriendModel
import com.lorrenia.quasato.user.network.ApiServiceHolder

/** People you may know: the server's recommended users (`/friends/recommend`), each with a follow button. */
class PymkPresenter : NoticeContract.NoticePresenter() {

    /**
     * The only copy of the shown rows: loadNotices rebuilds it and onFollow edits it in place, so
     * a follow that finishes after a reload updates the new rows.
     */
    private val users = ArrayList<FriendItem>()

    override fun getViewClass(): Class<*> = NoticeContract.NoticeView::class.java

    override fun loadNotices() {
        val subscriber = object : ApiSubscriber<RecommendFriendModel>() {
            override fun onData(model: RecommendFriendModel?) {
                // Clearing first keeps repeated loads from stacking duplicates; a null model or
                // null friends list leaves it empty, and an empty list is still shown.
                users.clear()
                model?.friends?.mapTo(users) {
                    FriendItem().apply {
                        userId = it.userId
                        userName = it.userName
                        avatarUrl = it.avatarUrl
                        reason = it.reason
                        verifiedInfo = it.verifiedInfo
                        source = it.source
                    }
                }
                view?.showNotices(users)
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                // A null server message falls back to the generic unknown-error string.
                view?.showError(errorMessage ?: ResourceUtils.getString(R.string.tip_unknown_error))
            }

            override fun onNetworkError() {
                view?.showError(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {}
        }
        // The arguments are passed as literals, together with the user's flag and content language
        // from preferences; the network schedulers transformer is applied before subscribing.
        ApiServiceHolder.api.getPYMKList("message", 1, UserPreferences.isNvUser, AppPreferences.contentLanguageCode, false)
                .compose(RxCache.applyNetworkSchedulers())
                .subscribe(subscriber)
        // Registered with the presenter so the request can be disposed along with it.
        addDisposable(subscriber.disposable)
    }

    override fun onFollow(userId: String?) {
        // A null or empty id sends no request and changes nothing on screen.
        if (userId.isNullOrEmpty()) {
            return
        }
        val subscriber = object : ApiSubscriber<FollowResponseBean>() {
            override fun onData(t: FollowResponseBean?) {
                // Every row with that id is marked, so duplicates all flip; an id no longer in the
                // list changes nothing, but the list is still shown again.
                users.filter { it.userId == userId }.forEach { it.isFollowing = true }
                view?.showNotices(users)
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                // A null server message falls back to the follow-failed string.
                view?.showError(errorMessage ?: ResourceUtils.getString(R.string.follow_fail))
            }

            override fun onNetworkError() {
                view?.showError(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {}
        }
        // The follow is tagged with the source "pymk"; unlike the list load, no scheduler
        // transformer is applied here.
        UserManager.follow("pymk", userId).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Unfollow is a no-op for this list.
     */
    override fun onUnfollow(userId: String?) {}
}
