/*
 * Keeps the rank page's rows in one list that the first load replaces and each next page extends.
 * loadRank picks the endpoint for the user, loadMore follows the cursor the last response gave,
 * and load merges each response. It takes the old footer off, appends the new recordings and adds
 * a footer for the new cursor. The loading flag keeps a second request from starting while one
 * runs.
 */
package com.lorrenia.quasato.profile.rank

import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.profile.bean.UserRankRspBean
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable

/**
 * Loads the rank records of the intent's "userId" (the signed-in user's own through /users/rank) and
 * hands the view its rows: the records' head, a row a ranked recording, then a load-more row while the
 * response names a next page (its "callback"), else a no-more row.
 */
class UserRankPresenter : UserRankContract.UserRankPresenterBase() {

    /**
     * Holds the head from the first response, then the recording rows, then at most one footer;
     * the view always gets a copy.
     */
    private val rows = mutableListOf<Any>()
    private var nextPage: String? = null
    /**
     * Set when a request starts and cleared in its onFinish.
     */
    private var loading = false

    override fun loadRank() {
        val userId = getIntent2()?.getStringExtra("userId")
        val api = QuasaToApplication.getApplicationComponent().getApi()
        load(if (userId.isNullOrEmpty() || UserManager.isCurrentUser(userId)) api.fetchCurrentUserRankRecords() else api.fetchUserRankRecords(userId), false)
    }

    override fun loadMore() {
        val page = nextPage
        // No cursor means the last page was reached, and a running request blocks a second one, so
        // the same page can't be appended twice.
        if (page.isNullOrEmpty() || loading) return
        load(QuasaToApplication.getApplicationComponent().getApi().fetchUserRankMoreRecordings(page), true)
    }

    private fun load(request: Observable<UserRankRspBean>, more: Boolean) {
        loading = true
        val subscriber = object : ApiSubscriber<UserRankRspBean>() {
            override fun onData(data: UserRankRspBean) {
                // Only the first load clears the rows and shows a new head; a next page keeps
                // them.
                if (!more) {
                    rows.clear()
                    data.rankRecords?.let { rows.add(it) }
                    view?.showRankList(data)
                }
                // The old footer goes before the new rows are added, so the footer stays last.
                rows.removeAll { it is CommonHeaderComponent.LoadMoreItem || it is CommonFooterComponent.NoMoreDataItem }
                data.recordings.orEmpty().forEach { rows.add(toRow(it)) }
                // Each response replaces the cursor; an empty or null one ends paging.
                nextPage = data.callback
                // The head alone doesn't count: with no recording row at all, the empty state
                // shows and no footer is added.
                if (rows.none { it is UserRankRecordingBinder.Model }) {
                    view?.showEmptyState()
                    return
                }
                rows.add(if (nextPage.isNullOrEmpty()) CommonFooterComponent.NoMoreDataItem(ResourceUtils.getString(R.string.no_more_data))
                else CommonHeaderComponent.LoadMoreItem(ResourceUtils.getString(R.string.loading)))
                view?.showRecords(rows.toList())
                view?.showContent()
            }

            override fun showError(code: Int, errorMessage: String?) {
                // more tells the view whether the failure was on a next page or on the first load.
                view?.showError(errorMessage ?: ResourceUtils.getString(R.string.tip_unknown_error), more)
            }

            override fun onNetworkError() {
                view?.showError(ResourceUtils.getString(R.string.network_error_tips), more)
            }

            override fun onFinish() {
                // Clears the flag so that loadMore can start the next request.
                loading = false
            }
        }
        request.compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        // The subscription is added to the presenter's disposables.
        addDisposable(subscriber.disposable)
    }

    private fun toRow(recordings: Recordings): UserRankRecordingBinder.Model {
        val recording = recordings.recording
        // The cover and the title fall back to the song's when the recording has none; a missing
        // tag gives an empty tag list.
        return UserRankRecordingBinder.Model(
            recording?.id,
            recording?.coverImage ?: recordings.song?.cover_image,
            recording?.songName ?: recordings.song?.title,
            listOfNotNull(recordings.rankTagInfo)
        )
    }
}
